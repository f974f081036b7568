/*
 * Shows the rider's active pass (header image, title, expiration term and info text from a
 * Subscription), an auto-renew panel and the billing payment method. Callers push data through
 * setSubscription, setBuySubscriptionInfo and setAutoRenewChecked. Each setter stores its value
 * and runs an update method that writes it to the views, and onViewCreated runs all the update
 * methods again so values set before the view existed still appear. Tapping the info row slides a
 * check panel in from the right edge. Tapping the checkbox flips it at once and asks for
 * confirmation; the change is then either reported to the attaching PurchaseListener or flipped
 * back. Subscription data is kept across recreation in the saved instance state.
 */
package via.rider.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import hinwech.neumunster.R;

import via.rider.account.data_manager.AccountManager;
import via.rider.activities.ProfilePaymentView;
import via.rider.activities.RiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.AutofitTextView;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.frontend.entity.purchase.BuySubscriptionInfo;
import via.rider.frontend.entity.purchase.Subscription;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.PurchaseListener;
import via.rider.managers.ConfigManager;
import via.rider.util.DialogUtils;
import via.rider.util.ImageLoader;
import via.rider.util.ProfileUtils;
import via.rider.util.ViaPassInterpolator;
import via.rider.util.ViapassNameProvider;

public class ActiveSubscriptionFragment extends Fragment implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(ActiveSubscriptionFragment.class);

    /**
     * Holds the wanted checkbox state so a value set before the view exists can be applied later
     * by updateAutoRenewCheckState. It is not written to the saved state, so after recreation it
     * starts false until a caller sets it again.
     */
    private boolean autoRenewChecked;
    private Subscription subscription;
    private BuySubscriptionInfo buySubscriptionInfo;

    private ImageView brandImage;
    private CustomTextView subscriptionTitle;
    private AutofitTextView expirationTermText;
    private AutofitTextView infoText;
    private RelativeLayout autoRenewInfoLayout;
    private RelativeLayout autoRenewCheckLayout;
    private CustomTextView autoRenewInfoHeader;
    private CustomTextView autoRenewInfoDescription;
    private CheckableImageView autoRenewCheckBox;
    private CustomTextView autoRenewCheckHeader;
    private CustomTextView autoRenewCheckDescription;
    private ImageView closeArrow;
    private CustomTextView purchasedViaPassText;
    private ProfilePaymentView viaPassPaymentView;
    private View progressLayout;
    /**
     * Screen width in pixels, read in onAttach and used as the off-screen x position the check
     * panel slides from and back to.
     */
    private int screenWidth;
    /**
     * Set in onAttach only when the host context implements PurchaseListener, so it may stay null;
     * every use here checks it first.
     */
    private PurchaseListener listener;

    /**
     * Applies autoRenewChecked to the checkbox, the info header and the TalkBack description.
     * Because onViewCreated runs this after updateAutoRenewTexts, the activated or deactivated
     * resource string replaces any server header on the info row at that point.
     */
    private void updateAutoRenewCheckState() {
        if (isAdded()) {
            autoRenewCheckBox.setChecked(autoRenewChecked);
            autoRenewInfoHeader.setText(getResources().getText(autoRenewChecked ? R.string.autorenew_is_activated : R.string.autorenew_is_deactivated));
            autoRenewCheckBox.setContentDescription(getString(
                    autoRenewChecked ? R.string.talkback_click_to_disable_auto_review_disable : R.string.talkback_click_to_enable_auto_review));
        }
    }

    /**
     * Copies server-supplied auto-renew texts onto both panels. An empty or null text leaves
     * whatever the layout or an earlier call set, and the single subheader fills both the info and
     * the check descriptions.
     */
    private void updateAutoRenewTexts() {
        if (isAdded() && buySubscriptionInfo != null) {
            if (!TextUtils.isEmpty(buySubscriptionInfo.getAutoRenewHeader())) {
                autoRenewInfoHeader.setText(buySubscriptionInfo.getAutoRenewHeader());
            }

            if (!TextUtils.isEmpty(buySubscriptionInfo.getAutoRenewHeaderInternal())) {
                autoRenewCheckHeader.setText(buySubscriptionInfo.getAutoRenewHeaderInternal());
            }

            if (!TextUtils.isEmpty(buySubscriptionInfo.getAutoRenewSubheader())) {
                autoRenewInfoDescription.setText(buySubscriptionInfo.getAutoRenewSubheader());
                autoRenewCheckDescription.setText(buySubscriptionInfo.getAutoRenewSubheader());
            }
        }
    }

    /**
     * Each text view is hidden and cleared when its value is empty, so a later subscription with
     * fewer fields never shows stale text. The brand image is hidden when there is no URL and
     * otherwise loaded through loadHeaderImage.
     */
    private void updateSubscriptionDetails() {
        if (isAdded() && subscription != null) {
            String title = subscription.getTitle();
            String expirationTerm = subscription.getExpirationTerm();
            String info = subscription.getInfo();
            if (!TextUtils.isEmpty(subscription.getHeaderImageUrl())) {
                loadHeaderImage(subscription.getHeaderImageUrl(), brandImage);
            } else {
                brandImage.setVisibility(View.GONE);
            }
            subscriptionTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            subscriptionTitle.setText(TextUtils.isEmpty(title) ? "" : title);
            expirationTermText.setVisibility(TextUtils.isEmpty(expirationTerm) ? View.GONE : View.VISIBLE);
            expirationTermText.setText(TextUtils.isEmpty(expirationTerm) ? "" : expirationTerm);
            infoText.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
            infoText.setText(TextUtils.isEmpty(info) ? "" : info);
        }
    }

    /**
     * Runs only when the config flag allows auto-renew. The check panel's x goes from screenWidth
     * to 0 over 700 ms. The info row is hidden and made unclickable, so a second tap cannot start
     * another slide while the panel is open.
     */
    private void animateAutoRenewCheckIn() {
        if (ConfigManager.ViaPassFlags.shouldShowAutorenew()) {
            float endPosition;
            float startPosition = screenWidth;
            endPosition = 0;

            ObjectAnimator moveAutoRenewCheck = ObjectAnimator.ofFloat(autoRenewCheckLayout, "x", startPosition, endPosition);
            autoRenewCheckLayout.setVisibility(View.VISIBLE);
            autoRenewInfoLayout.setVisibility(View.INVISIBLE);
            autoRenewInfoLayout.setClickable(false);

            moveAutoRenewCheck.setDuration(700L);
            moveAutoRenewCheck.setInterpolator(new ViaPassInterpolator());
            moveAutoRenewCheck.start();
        }
    }

    /**
     * Reverses animateAutoRenewCheckIn: the info row is shown at once while the check panel moves
     * from x 0 to screenWidth in 300 ms.
     */
    private void animateAutoRenewCheckOut() {
        autoRenewInfoLayout.setVisibility(View.VISIBLE);
        float startPosition = 0;
        float endPosition = screenWidth;

        ObjectAnimator moveAutoRenewOut = ObjectAnimator.ofFloat(autoRenewCheckLayout, "x", startPosition, endPosition);
        moveAutoRenewOut.setDuration(300L);
        moveAutoRenewOut.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAutoRenewOut.start();

        moveAutoRenewOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // End and cancel both hide the panel and make the info row clickable again, so the row
            // can reopen the panel however the slide stops.
            @Override
            public void onAnimationEnd(Animator animation) {
                autoRenewInfoLayout.setClickable(true);
                autoRenewCheckLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                autoRenewInfoLayout.setClickable(true);
                autoRenewCheckLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Reads the cached account from the AccountManager singleton; ViapassNameProvider uses it to
     * get the pass name for the dialogs and the purchased label.
     */
    private GetAccountResponse getAccount() {
        return AccountManager.get().getData().getAccountResponse();
    }

    /**
     * The confirm callbacks leave the already flipped checkbox as it is and only tell the
     * listener; they do nothing more when no PurchaseListener is attached.
     */
    private void onConfirmAutoRenewActivation(DialogInterface dialog, int id) {
        logger.debug("Confirm autorenew activation");
        if (listener != null) {
            listener.onAutoRenewToggled();
        }
    }

    /**
     * onClick flipped the checkbox before showing the dialog, so flipping it again here returns it
     * to the state it had before the tap.
     */
    private void onDeclineAutoRenewActivation(DialogInterface dialog, int id) {
        logger.debug("Decline autorenew activation");
        setAutoRenewChecked(!autoRenewCheckBox.isChecked());
    }

    private void onConfirmAutoRenewCancellation(DialogInterface dialog, int id) {
        logger.debug("Confirm autorenew cancellation");
        if (listener != null) {
            listener.onAutoRenewToggled();
        }
    }

    private void onDeclineAutoRenewCancellation(DialogInterface dialog, int id) {
        logger.debug("Decline autorenew cancellation");
        setAutoRenewChecked(!autoRenewCheckBox.isChecked());
    }

    private void onPaymentMethodClick(View view) {
        openViaPassProfile();
    }

    /**
     * Skipped when the fragment is not added. A failed load hides the image instead of leaving an
     * empty frame.
     */
    private void loadHeaderImage(@Nullable String url, final ImageView imageView) {
        if (isAdded()) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(url, imageView, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Drawable drawable) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(drawable.getCurrent());
                }

                @Override
                public void onError() {
                    logger.warning("Couldn't load via-pass image");
                    imageView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Opens the payment method editor; the host activity must be a RiderActivity for the cast to
     * succeed. The editor is told whether the payment view is visible and is given progressLayout.
     */
    public void openViaPassProfile() {
        ProfileUtils.openPaymentMethodEditor((RiderActivity) getActivity(), AccessFromScreenEnum.ViaPassActive,
                viaPassPaymentView.getVisibility() == View.VISIBLE, progressLayout);
    }

    /**
     * May be called before the view exists; the value is kept and applied again by onViewCreated.
     */
    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
        updateSubscriptionDetails();
    }

    public void setAutoRenewChecked(boolean checked) {
        autoRenewChecked = checked;
        updateAutoRenewCheckState();
    }

    /**
     * Reads the checkbox rather than autoRenewChecked, so it returns false whenever the fragment
     * is not added.
     */
    public boolean isAutoRenewChecked() {
        return isAdded() && autoRenewCheckBox.isChecked();
    }

    public void setBuySubscriptionInfo(BuySubscriptionInfo buySubscriptionInfo) {
        this.buySubscriptionInfo = buySubscriptionInfo;
        updateAutoRenewTexts();
    }

    /**
     * Binds the active profile into the payment view; onViewCreated calls it only when a billing
     * account exists.
     */
    public void setupPaymentView() {
        ProfileUtils.bindActiveProfile(getContext(), viaPassPaymentView, false,
                true, true, false);
    }

    /**
     * The auto-renew row and its divider follow the config flag. The checkbox's enabled state and
     * the check panel's text colors follow the local feature toggle for auto-renew with the
     * default payment method. It uses getView, so the view must already be created.
     */
    public void updateAutoRenewAvailability() {
        if (isAdded()) {
            int visibility = ConfigManager.ViaPassFlags.shouldShowAutorenew() ? View.VISIBLE : View.GONE;
            getView().findViewById(R.id.firstDivider).setVisibility(visibility);
            autoRenewInfoLayout.setVisibility(visibility);
            int disabledColor = ContextCompat.getColor(getContext(), R.color.auto_refill_description_disabled);
            int enabledColor = ContextCompat.getColor(getContext(), R.color.ride_credit_autorefill_color);

            boolean isEnabled = FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository().isAutoRenewWithDefaultPMEnabled();
            autoRenewCheckBox.setEnabled(isEnabled);
            autoRenewCheckHeader.setTextColor(isEnabled ? enabledColor : disabledColor);
            autoRenewCheckDescription.setTextColor(isEnabled ? enabledColor : disabledColor);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PurchaseListener) {
            this.listener = (PurchaseListener) context;
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rlAutoRenewInfo) {
            animateAutoRenewCheckIn();
        } else if (viewId == R.id.ivCheckAutoRenew) {
            if (getActivity() == null || !isAdded()) {
                return;
            }
            logger.debug("VIAPASS_DEBUG, click on autorenew");
            // prevCheck is the state before this tap and chooses the dialog: unchecked means the
            // rider is turning auto-renew on, checked means turning it off. For example, tapping
            // an unchecked box shows it checked and asks to confirm activation, and answering No
            // unchecks it again.
            boolean prevCheck = autoRenewCheckBox.isChecked();
            setAutoRenewChecked(!autoRenewCheckBox.isChecked());
            // A request is still running: undo the toggle
            if (progressLayout.getVisibility() == View.VISIBLE) {
                setAutoRenewChecked(!autoRenewCheckBox.isChecked());
                return;
            }
            if (!prevCheck) {
                DialogUtils.showDialogWithButtons(
                        getActivity(),
                        getString(R.string.viapass_autorenew_confirmation_text, ViapassNameProvider.getViapassName(getAccount())),
                        getString(via.rider.infra.R.string.yes),
                        (dialog, id) -> onConfirmAutoRenewActivation(dialog, id),
                        getString(via.rider.infra.R.string.no),
                        (dialog, id) -> onDeclineAutoRenewActivation(dialog, id),
                        false);
            } else {
                if (prevCheck) {
                    DialogUtils.showDialogWithButtons(
                            getActivity(),
                            getString(R.string.viapass_autorenew_cancellation_text, ViapassNameProvider.getViapassName(getAccount())),
                            getString(via.rider.infra.R.string.yes),
                            (dialog, id) -> onConfirmAutoRenewCancellation(dialog, id),
                            getString(via.rider.infra.R.string.no),
                            (dialog, id) -> onDeclineAutoRenewCancellation(dialog, id),
                            false);
                } else {
                    if (listener != null) {
                        listener.onAutoRenewToggled();
                    }
                }
            }
        } else if (viewId == R.id.ivCloseArrow) {
            animateAutoRenewCheckOut();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_subscription, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys match the reads in onViewCreated.
        outState.putSerializable("subscription_buy_info", buySubscriptionInfo);
        outState.putSerializable("subscription", subscription);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored values replace anything a setter stored before the view was recreated.
        if (savedInstanceState != null) {
            buySubscriptionInfo = (BuySubscriptionInfo) savedInstanceState.getSerializable("subscription_buy_info");
            subscription  = (Subscription) savedInstanceState.getSerializable("subscription");
        }

        viaPassPaymentView = view.findViewById(R.id.profileActiveViaPassPaymentView);
        // Without a billing account, the payment view and its divider are hidden and never bound.
        // With one, a payment method click opens the editor only if a listener was attached.
        if (!ConfigManager.BillingFlags.hasBillingAccount()){
            view.findViewById(R.id.profileDivider).setVisibility(View.GONE);
            viaPassPaymentView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.profileDivider).setVisibility(View.VISIBLE);
            if (listener != null) {
                viaPassPaymentView.setPaymentMethodClickListener(viewInner -> onPaymentMethodClick(viewInner));
            }
            viaPassPaymentView.setProfilesSwitchable(false);
            setupPaymentView();
        }

        progressLayout = view.findViewById(R.id.progress_layout);
        brandImage = view.findViewById(R.id.ivBrand);
        subscriptionTitle = view.findViewById(R.id.tvSubscriptionTitle);
        expirationTermText = view.findViewById(R.id.tvSubscriptionExpirationTerm);
        infoText = view.findViewById(R.id.tvSubscriptionInfo);
        autoRenewInfoLayout = view.findViewById(R.id.rlAutoRenewInfo);
        autoRenewInfoLayout.setOnClickListener(this);
        autoRenewCheckLayout = view.findViewById(R.id.rlAutoRenewCheck);
        autoRenewInfoHeader = view.findViewById(R.id.tvAutoRenewInfoHeader);
        autoRenewInfoDescription = view.findViewById(R.id.tvAutoRenewInfoDescription);
        autoRenewCheckBox = view.findViewById(R.id.ivCheckAutoRenew);
        autoRenewCheckBox.setOnClickListener(this);
        autoRenewCheckHeader = view.findViewById(R.id.tvAutoRenewCheckHeader);
        autoRenewCheckDescription = view.findViewById(R.id.tvAutoRenewCheckDescription);
        closeArrow = view.findViewById(R.id.ivCloseArrow);
        closeArrow.setOnClickListener(this);
        purchasedViaPassText = view.findViewById(R.id.tvPurchasedViaPass);
        // The label needs the cached account to get the pass name.
        purchasedViaPassText.setText(getString(R.string.viapass_purchased, ViapassNameProvider.getViapassName(getAccount())));

        expirationTermText.setLetterSpacing(0.05f);
        autoRenewCheckDescription.setLetterSpacing(0.05f);
        infoText.setLetterSpacing(0.05f);
        autoRenewInfoDescription.setLetterSpacing(0.05f);

        // Applies state that setters may have stored before the view existed.
        // updateAutoRenewCheckState runs after updateAutoRenewTexts, so its header text is the one
        // that stays.
        updateAutoRenewAvailability();
        updateAutoRenewTexts();
        updateAutoRenewCheckState();
        updateSubscriptionDetails();
    }
}
