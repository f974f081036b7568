/*
 * Shows the full details of one purchasable pass: photo, header, price in the pass color, tax
 * note, sub-header, detail texts, terms link and purchase button. setSubscriptionDetails stores
 * the response and analytics parameters, records an impression event and refreshes the views, and
 * setPurchaseEnabled also refreshes them. Until details are present, the progress layout covers
 * the screen. The host context must implement StringPairListener: a purchase click sends it the
 * pass id, and a terms click sends the terms link and text.
 */
package via.rider.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import hinwech.neumunster.R;

import java.util.HashMap;
import java.util.Map;

import via.analytics.events.EventType;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.response.GetExtendedSubscriptionDetailsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.StringPairListener;
import via.rider.util.ImageLoader;

public class SubscriptionDetailsFragment extends Fragment {
    private final ViaLogger logger = ViaLogger.getLogger(SubscriptionDetailsFragment.class);

    /**
     * Null until setSubscriptionDetails runs, and null again after clearSubscriptionDetails;
     * updateViews shows the progress layout while it is null.
     */
    private GetExtendedSubscriptionDetailsResponse subscriptionDetails;
    private Map<String, String> analyticsParams;
    private StringPairListener listener;
    private ImageView photoImage;
    private CustomTextView optionExplanationText;
    private CustomTextView actualPriceText;
    private CustomTextView taxIncludedText;
    private SizeAdjustingTextView subHeaderText;
    private CustomTextView mainDetailsText;
    private CustomTextView secondaryDetailsText;
    private CustomTextView termsText;
    private CustomButton purchaseButton;
    private View progressLayout;
    private View divider;
    /**
     * Applied to the purchase button on every updateViews, so a value set before the view exists
     * still takes effect.
     */
    private boolean purchaseEnabled = true;

    /**
     * A missing leading # is added, so FF8800 becomes #FF8800. Any exception, including one from a
     * null color, is logged, and colorPrimary from resources is used instead.
     */
    private int getSubscriptionColor() {
        int color;
        try {
            String hex = subscriptionDetails.getColor();
            if (!hex.startsWith("#")) {
                hex = "#" + hex;
            }
            color = Color.parseColor(hex);
        } catch (Exception e) {
            logger.warning(String.format("Can't parse %1$s as a color", subscriptionDetails.getColor()));
            color = -1;
        }
        if (color == -1) {
            color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        }
        return color;
    }

    /**
     * Resumes the fragment's postponed enter transition once the photo has loaded; a failed load
     * hides the image.
     */
    private void loadPhoto(@Nullable String url, final ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(url, imageView, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                startPostponedEnterTransition();
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(drawable.getCurrent());
            }

            @Override
            public void onError() {
                imageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sent on every setSubscriptionDetails call with the caller's analytics parameters.
     */
    private void trackItemImpression() {
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent(
                "viapass_item_impression",
                EventType.Other,
                analyticsParams));
    }

    /**
     * Uses the Transaction event type, while the impression and terms events use Other.
     */
    private void trackPurchaseClick() {
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent(
                "viapass_purchase_click",
                EventType.Transaction,
                analyticsParams));
    }

    /**
     * Sends the pass id as an int, or null when the response has no id.
     */
    private void onPurchaseClick(View view) {
        trackPurchaseClick();
        listener.onCountChanged(subscriptionDetails.getId() != null ? subscriptionDetails.getId().intValue() : null);
    }

    /**
     * The terms event is sent with an empty parameter map instead of analyticsParams.
     */
    private void onTermsClick(View view) {
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent(
                "viapass_item_terms_link_click",
                EventType.Other,
                new HashMap<>()));
        listener.onSelected(subscriptionDetails.getTermsLink(), subscriptionDetails.getTermsStr());
    }

    /**
     * Runs from the setters and from onViewCreated, and does nothing when the fragment is not
     * added. With details, each optional text is shown only when non-empty and hidden otherwise.
     * Without details, only the progress layout is made visible.
     */
    private void updateViews() {
        if (isAdded() && subscriptionDetails != null) {
            if (!TextUtils.isEmpty(subscriptionDetails.getImageUrl())) {
                loadPhoto(subscriptionDetails.getImageUrl(), photoImage);
            }
            else {
                photoImage.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(subscriptionDetails.getHeader())) {
                optionExplanationText.setText(subscriptionDetails.getHeader());
                optionExplanationText.setVisibility(View.VISIBLE);
            } else {
                optionExplanationText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(subscriptionDetails.getPrice())) {
                actualPriceText.setText(subscriptionDetails.getPrice());
                actualPriceText.setVisibility(View.VISIBLE);
            } else {
                actualPriceText.setVisibility(View.GONE);
            }

            // The tax note is shown when isIncludeTax is false and hidden when it is true.
            taxIncludedText.setVisibility(subscriptionDetails.isIncludeTax() ? View.GONE : View.VISIBLE);

            if (getSubscriptionColor() != -1) {
                actualPriceText.setTextColor(getSubscriptionColor());
                taxIncludedText.setTextColor(getSubscriptionColor());
            }

            // Listeners are replaced on each refresh, so only one of each stays attached.
            purchaseButton.setOnClickListener(view -> onPurchaseClick(view));
            purchaseButton.setEnabled(purchaseEnabled);

            if (!TextUtils.isEmpty(subscriptionDetails.getSubHeader())) {
                subHeaderText.setText(subscriptionDetails.getSubHeader());
                subHeaderText.setVisibility(View.VISIBLE);
            } else {
                subHeaderText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(subscriptionDetails.getMainDetails())) {
                mainDetailsText.setText(subscriptionDetails.getMainDetails());
                mainDetailsText.setVisibility(View.VISIBLE);
            } else {
                mainDetailsText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(subscriptionDetails.getSecondaryDetails())) {
                secondaryDetailsText.setText(subscriptionDetails.getSecondaryDetails());
                secondaryDetailsText.setVisibility(View.VISIBLE);
            } else {
                secondaryDetailsText.setVisibility(View.GONE);
            }

            // The divider follows the terms text, so it is shown only together with a non-empty
            // terms link.
            if (!TextUtils.isEmpty(subscriptionDetails.getTermsStr())) {
                termsText.setText(subscriptionDetails.getTermsStr());
                termsText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
                termsText.setVisibility(View.GONE);
            }

            termsText.setOnClickListener(view -> onTermsClick(view));

            // Details have arrived, so the loading layer is removed.
            progressLayout.setVisibility(View.GONE);
        } else {
            if (isAdded()) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only drops the data; the views keep their content until the next updateViews, which then
     * shows the progress layout.
     */
    public void clearSubscriptionDetails() {
        subscriptionDetails = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement StringPairListener.
        this.listener = (StringPairListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photoImage = view.findViewById(R.id.ivSubscriptionPhoto);
        optionExplanationText = view.findViewById(R.id.tvSubscriptionOptionExplanation);
        actualPriceText = view.findViewById(R.id.tvActualPrice);
        taxIncludedText = view.findViewById(R.id.tvTaxIncluded);
        subHeaderText = view.findViewById(R.id.tvSubHeader);
        mainDetailsText = view.findViewById(R.id.tvMainDetails);
        secondaryDetailsText = view.findViewById(R.id.tvSecondaryDetails);
        termsText = view.findViewById(R.id.btnTermsOfService);
        purchaseButton = view.findViewById(R.id.btnPurchase);
        progressLayout = view.findViewById(R.id.progress_layout);
        divider = view.findViewById(R.id.divider);

        // Applies details or purchase state that arrived before the view was created.
        updateViews();
    }

    public void setPurchaseEnabled(boolean purchaseEnabled) {
        this.purchaseEnabled = purchaseEnabled;
        updateViews();
    }

    public void setSubscriptionDetails(GetExtendedSubscriptionDetailsResponse subscriptionDetails, Map<String, String> analyticsParams) {
        this.subscriptionDetails = subscriptionDetails;
        this.analyticsParams = analyticsParams;
        // An impression is tracked on every call, even when the same response or a null one is
        // passed.
        trackItemImpression();
        updateViews();
    }
}
