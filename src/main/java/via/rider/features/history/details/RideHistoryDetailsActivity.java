/*
 * Builds a detail screen for one past ride and the "let us know" support section under it.
 * onCreate reads the serialized payment entity and ride details from the launching intent, stores
 * the entity in historyEntity and inflates one info card into detailsRoot. The bind methods read
 * that field to fill in time, passengers, sub-service, addresses, driver and payment rows. After
 * the card, loadSupportActions either fetches the ride's support actions or processes an empty
 * list, and applySupportActions keeps supportActions and the container's visibility in step. The
 * issue button later opens the bottom sheet with those actions, or falls back to the support email
 * when there are none.
 */
package via.rider.features.history.details;

import javax.inject.Inject;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;

import java.util.Collections;
import java.util.List;

import hinwech.neumunster.R;
import via.rider.activities.RiderActivity;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.support.HistoryDetailsSupportBottomSheet;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.history.GetHistoryEventLogoInfoUseCase;
import via.rider.features.history.ImageResult;
import via.rider.features.history.list.domain.RideHistoryPaymentEntity;
import via.rider.features.subservices.models.SubServiceModel;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.managers.ConfigManager;
import via.rider.util.DateUtil;
import via.rider.util.DialogUtils;
import via.rider.util.ImageLoader;
import via.rider.util.TextUtil;
import via.rider.util.address.AddressFormatter;

/**
 * Relies on the base class for the toolbar, feature toggles, supportFeature and the support-action
 * fetch and execution flow. It listens for clicks only so it can react to the issue button.
 */
public class RideHistoryDetailsActivity extends RideHistoryDetailsActivityBase implements View.OnClickListener {
    private static final ViaLogger LOG = ViaLogger.getLogger(RideHistoryDetailsActivity.class);

    private View rootView;
    private View progressBar;
    private View supportContainer;
    private ImageView noShowLogo;
    private CustomTextView noShowText;
    private CustomTextView issueHeaderText;
    private CustomButton issueButton;
    private LinearLayout detailsRoot;
    /**
     * Set in onCreate only when both the entity and details extras are present. The bind methods
     * dereference it, so addDetailsCard must run after it is assigned.
     */
    private RideHistoryPaymentEntity historyEntity;
    /**
     * Null or empty means there is nothing for the bottom sheet, so a click on the issue button
     * takes the email fallback. It is written by applySupportActions and cleared whenever the
     * support container is hidden.
     */
    @Nullable
    private List<SupportAction> supportActions;
    private CustomTextView toolbarTitle;
    private HistoryDetailsSupportBottomSheet supportBottomSheet;
    @Inject
    GetHistoryEventLogoInfoUseCase logoInfoUseCase;
    @Inject
    IsUserAuthenticatedUseCase authManager;
    @Inject
    SupportActionsProcessor supportActionsProcessor;

    /**
     * Passing the parent with attachToRoot false gives the view detailsRoot's layout params
     * without attaching it. The caller must still call addView, which addDetailsCard does after
     * binding.
     */
    private View inflateLayout(int layoutId) {
        return LayoutInflater.from(detailsRoot.getContext()).inflate(layoutId, detailsRoot, false);
    }

    /**
     * Checks are null-safe so a missing details object or supplier yields a regular, non-express
     * ride.
     */
    private boolean isExpressRide(RideHistoryDetails details) {
        return details != null &&
                details.getRideSupplier() != null &&
                details.getRideSupplier().equals(RideSupplier.VIA_EXPRESS);
    }

    /**
     * The top inset pads the toolbar below the status bar, and the bottom inset pads the root
     * above the navigation bar. Horizontal insets are ignored.
     */
    @Override
    public void applyWindowInsets(Insets windowInsets) {
        toolbar.setPadding(0, windowInsets.top, 0, 0);
        rootView.setPadding(0, 0, 0, windowInsets.bottom);
    }

    /**
     * The ride id and the two "history" origin extras use the support center's keys, so support
     * flows started from here can tell the ride and where it came from. REORDER_TO_FRONT brings an
     * existing instance of this screen forward instead of stacking a new one.
     */
    public static void start(RiderActivity riderActivity, RideHistoryPaymentEntity historyEntity, @Nullable RideHistoryDetails historyDetails, boolean showNoInternetDialog) {
        Intent intent =
                new Intent(riderActivity, RideHistoryDetailsActivity.class)
                        .putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_RIDE_ID", historyEntity.getRideHistoryDetails().getRideId())
                        .putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "history")
                        .putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "history")
                        .putExtra("extra_history_element", historyEntity)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The details extra is optional. Without it onCreate builds no card and sets no toolbar
        // title.
        if (historyDetails != null) {
            intent = intent.putExtra("extra_history_details_element", historyDetails);
        }
        // With the no-connection flag set, onCreate shows only a connection error dialog and
        // returns before binding anything.
        riderActivity.startActivityWithAnimation(showNoInternetDialog ? intent.putExtra("extra_no_connection", true) : intent);
    }

    /**
     * The row is shown only when the feature toggle is on and a driver name exists; otherwise the
     * container is collapsed with GONE. The name is passed as the emphasized span, so it renders
     * in the medium typeface inside light text.
     */
    private void bindDriverInfo(@NonNull RideHistoryDetails details, @NonNull View containerView) {
        if (localFeatureToggleRepository.showDriverInfoInWaitForRide() && details.getDriverName() != null) {
            CustomTextView driverName = containerView.findViewById(R.id.tvHistoryDetailsDriverName);
            String driverStr = getString(R.string.history_details_driver, details.getDriverName());
            Spanned spannedDriver = TextUtil.applyTypefaceSpans(this, driverStr, Collections.singletonList(details.getDriverName()), R.string.typeface_light, R.string.typeface_medium);
            driverName.setText(spannedDriver);
            containerView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * Binding happens on the detached card and the card is added last, so it appears in
     * detailsRoot already filled in.
     */
    private void addDetailsCard(@NonNull RideHistoryDetails details) {
        View infoCard = inflateLayout(R.layout.history_details_info_card);
        View eventTimeContainer = infoCard.findViewById(R.id.rlHistoryDetailsEventTime);
        View addressesContainer = infoCard.findViewById(R.id.rlHistoryDetailsAddresses);
        View driverInfoContainer = infoCard.findViewById(R.id.llHistoryDetailsDriverInfo);
        View paymentDetailsContainer = infoCard.findViewById(R.id.llHistoryDetailsPaymentInfo);

        bindEventTime(details, eventTimeContainer);
        bindSubService(infoCard);
        bindAddresses(details, addressesContainer);
        bindDriverInfo(details, driverInfoContainer);

        // The payment row is hidden when neither a ride cost nor an entity amount is present. It
        // is shown only with a non-null entity and a billing account. For example, a cost of "$5"
        // without a billing account still hides it.
        if (TextUtils.isEmpty(details.getRideCostStr()) && (historyEntity == null || TextUtils.isEmpty(historyEntity.getAmountStr()))) {
            paymentDetailsContainer.setVisibility(View.GONE);
        } else if (historyEntity != null && ConfigManager.BillingFlags.hasBillingAccount()) {
            bindPaymentInfo(historyEntity, details, paymentDetailsContainer);
        } else {
            paymentDetailsContainer.setVisibility(View.GONE);
        }

        detailsRoot.addView(infoCard);
    }


    /**
     * The logo is resolved from historyEntity by the use case; ImageLoader receives both a URL and
     * a resource id.
     */
    private void bindAddresses(@NonNull RideHistoryDetails details, @NonNull View containerView) {
        final ImageView eventLogoImageView = containerView.findViewById(R.id.ivHistoryDetailsEventLogo);
        final CustomTextView originTextView = containerView.findViewById(R.id.tvHistoryDetailsOrigin);
        final CustomTextView destinationTextView = containerView.findViewById(R.id.tvHistoryDetailsDestination);

        ImageResult historyEventLogoResult = logoInfoUseCase.getHistoryEventLogoInfo(historyEntity);
        ImageLoader.showImage(historyEventLogoResult.getUrl(), historyEventLogoResult.getResourceId(), eventLogoImageView);

        // Only the first address of each list is shown. If either list is null or empty, both text
        // views keep their layout text.
        if ((details.getDestinationAddress() != null) && (details.getOriginAddress() != null)
                && (!details.getDestinationAddress().isEmpty()) && (!details.getOriginAddress().isEmpty())) {

            originTextView.setText(AddressFormatter.format(details.getOriginAddress().get(0)));
            destinationTextView.setText(AddressFormatter.format(details.getDestinationAddress().get(0)));
        }
    }

    /**
     * The passenger icon and count come from the details argument, while the date and time come
     * from historyEntity.
     */
    private void bindEventTime(@NonNull RideHistoryDetails details, @NonNull View containerView) {
        CustomTextView dateTextView = containerView.findViewById(R.id.tvHistoryDetailsDate);
        TextView timeTextView = containerView.findViewById(R.id.tvHistoryDetailsTime);
        CustomTextView passengersTextView = containerView.findViewById(R.id.tvHistoryDetailsPassengersAmount);
        ImageView passengersImageView = containerView.findViewById(R.id.ivHistoryDetailsPassengersIcon);

        passengersImageView.setImageResource(getPassengerIconRes(details));

        // The pickup timestamp is preferred when it is positive. For example, pickupTs 0 falls
        // back to the entity's event timestamp for both date and time.
        if (historyEntity.getRideHistoryDetails() != null && historyEntity.getRideHistoryDetails().getPickupTs() > 0) {
            dateTextView.setText(DateUtil.formatDateLong(historyEntity.getRideHistoryDetails().getPickupTs()));
            timeTextView.setText(getString(R.string.support_action_ride_time, DateUtil.formatTime(historyEntity.getRideHistoryDetails().getPickupTs())));
        } else {
            dateTextView.setText(DateUtil.formatDateLong(historyEntity.getEventTs()));
            timeTextView.setText(getString(R.string.support_action_ride_time, DateUtil.formatTime(historyEntity.getEventTs())));
        }

        // Counts above 1 use the plural string with the count. A count of 1, 0 or a negative value
        // shows the one-passenger text.
        passengersTextView.setText((details.getPassengersCount() > 1) ?
                getString(R.string.history_details_multiple_passengers, details.getPassengersCount()) :
                getString(R.string.history_details_one_passenger)
        );
    }

    /**
     * Counts 1 to 4 each have their own icon. Any other value, including 0, negatives and 5 or
     * more, gets the four-plus icon.
     */
    @DrawableRes
    private int getPassengerIconRes(@NonNull RideHistoryDetails details) {
        switch (details.getPassengersCount()) {
            case 1:
                return R.drawable.ic_passengers_one_black;
            case 2:
                return R.drawable.ic_passengers_two_black;
            case 3:
                return R.drawable.ic_passengers_three_black;
            case 4:
                return R.drawable.ic_passengers_four_black;
            default:
                return R.drawable.ic_passengers_four_plus_black;
        }
    }

    /**
     * Direct and credit amounts are handled independently. The sign of each picks a positive
     * (refund) row or a negative (charge) row, and a null or zero amount leaves both of its rows
     * as laid out. The total line and container visibility are set last in every case.
     */
    private void bindPaymentInfo(@NonNull final RideHistoryPaymentEntity paymentHistoryEntity, @NonNull final RideHistoryDetails details, @NonNull final View containerView) {

        if (paymentHistoryEntity.getDirectAmount() != null) {
            if ((paymentHistoryEntity.getDirectAmount() > 0f)) {
                LinearLayout llHistoryCCPositiveFailedPayment = containerView.findViewById(R.id.history_cc_positive_value_failed_tv);
                CustomTextView tvHistoryCCFailedPositivePaymentPlaceholder = containerView.findViewById(R.id.history_cc_failed_positive_payment_placeholder);
                RelativeLayout rlRidePositiveCreditDetail = containerView.findViewById(R.id.hist_details_cc_positive);
                CustomTextView positiveValueTv = containerView.findViewById(R.id.history_cc_positive_value_tv);
                CustomTextView positiveInfoTv = containerView.findViewById(R.id.history_cc_positive_info_tv);

                // A failed payment shows the failure row and makes the placeholder INVISIBLE so it
                // still takes space. A successful one removes both with GONE.
                llHistoryCCPositiveFailedPayment.setVisibility(paymentHistoryEntity.isFailed() ? View.VISIBLE : View.GONE);
                tvHistoryCCFailedPositivePaymentPlaceholder.setVisibility(paymentHistoryEntity.isFailed() ? View.INVISIBLE : View.GONE);
                rlRidePositiveCreditDetail.setVisibility(View.VISIBLE);
                positiveValueTv.setText(paymentHistoryEntity.getDirectAmountStr());
                positiveValueTv.setTextColor(paymentHistoryEntity.isFailed() ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) : ContextCompat.getColor(this, R.color.breakdown_text_color));
                if (paymentHistoryEntity.getPaymentMethodType() != null) {
                    // Card and Google Pay refunds name the card's last four digits, emphasized;
                    // wallet and generic methods use the wallet wording with the same digits.
                    // PayPal and any other type fall back to a fixed string.
                    switch (paymentHistoryEntity.getPaymentMethodType()) {
                        case CREDIT_CARD:
                        case GOOGLE_PAY:
                            String positiveCardDetails = getString(
                                    R.string.history_details_refunded_to_card,
                                    !TextUtils.isEmpty(paymentHistoryEntity.getCardFourDigits()) ?
                                            paymentHistoryEntity.getCardFourDigits() :
                                            "");
                            Spanned spannedPositiveCardDetails = TextUtil.applyTypefaceSpans(this, positiveCardDetails, Collections.singletonList(paymentHistoryEntity.getCardFourDigits()), R.string.typeface_light, R.string.typeface_medium);
                            positiveInfoTv.setText(spannedPositiveCardDetails);
                            break;
                        case GENERIC_PAYMENT_METHOD:
                        case WALLET:
                            String positiveWalletDetails = getString(
                                    R.string.history_details_charged_to_wallet_last_four_digits,
                                    !TextUtils.isEmpty(paymentHistoryEntity.getCardFourDigits()) ?
                                            paymentHistoryEntity.getCardFourDigits() :
                                            "");
                            Spanned spannedPositiveWalletDetails = TextUtil.applyTypefaceSpans(this, positiveWalletDetails, Collections.singletonList(paymentHistoryEntity.getCardFourDigits()), R.string.typeface_light, R.string.typeface_medium);
                            positiveInfoTv.setText(spannedPositiveWalletDetails);
                            break;
                        case PAYPAL:
                            positiveInfoTv.setText(R.string.history_details_refunded_to_paypal);
                            break;
                        default:
                            positiveInfoTv.setText(R.string.history_details_refunded);
                            break;
                    }
                } else {
                    positiveInfoTv.setText(R.string.history_details_refunded);
                }
                // Called after both texts are set, because the label is built from their current
                // text.
                setAccessibilityLabel(positiveValueTv, positiveInfoTv);
            } else if (paymentHistoryEntity.getDirectAmount() < 0f) {
                LinearLayout llHistoryCCNegativeFailedPayment = containerView.findViewById(R.id.history_cc_negative_value_failed_tv);
                CustomTextView tvHistoryCCFailedNegativePaymentPlaceholder = containerView.findViewById(R.id.history_cc_failed_payment_placeholder);
                RelativeLayout rlRideNegativeCreditDetail = containerView.findViewById(R.id.hist_details_cc_negative);
                CustomTextView negativeValueTv = containerView.findViewById(R.id.history_cc_negative_value_tv);
                CustomTextView negativeInfoTv = containerView.findViewById(R.id.history_cc_negative_info_tv);


                llHistoryCCNegativeFailedPayment.setVisibility(paymentHistoryEntity.isFailed() ? View.VISIBLE : View.GONE);
                tvHistoryCCFailedNegativePaymentPlaceholder.setVisibility(paymentHistoryEntity.isFailed() ? View.INVISIBLE : View.GONE);
                rlRideNegativeCreditDetail.setVisibility(View.VISIBLE);
                negativeValueTv.setText(paymentHistoryEntity.getDirectAmountStr());
                negativeValueTv.setTextColor(paymentHistoryEntity.isFailed() ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) : ContextCompat.getColor(this, R.color.breakdown_text_color));
                // A non-empty payment method name takes precedence over the per-type wording in
                // the switch below.
                if (paymentHistoryEntity.getPaymentMethodType() != null) {
                    String chargedToPaymentName = paymentHistoryEntity.getPaymentMethodName();
                    if (TextUtils.isEmpty(chargedToPaymentName)) {
                        switch (paymentHistoryEntity.getPaymentMethodType()) {
                            case VOUCHER:
                                negativeInfoTv.setText(R.string.history_details_charged_to_voucher);
                                break;
                            case CREDIT_CARD:
                                String negativeCardDetails = getString(
                                        R.string.history_details_charged_to_card,
                                        !TextUtils.isEmpty(paymentHistoryEntity.getCardFourDigits()) ?
                                                paymentHistoryEntity.getCardFourDigits() :
                                                "");
                                Spanned spannedPositiveCardDetails = TextUtil.applyTypefaceSpans(this, negativeCardDetails, Collections.singletonList(paymentHistoryEntity.getCardFourDigits()), R.string.typeface_light, R.string.typeface_bold);
                                negativeInfoTv.setText(spannedPositiveCardDetails);
                                break;
                            case GENERIC_PAYMENT_METHOD:
                            case WALLET:
                                // For wallets, the card template is used only when last-four
                                // digits exist; otherwise a plain "charged to wallet" string is
                                // used.
                                if (TextUtils.isEmpty(paymentHistoryEntity.getCardFourDigits())) {
                                    negativeInfoTv.setText(R.string.history_details_charged_to_wallet);
                                } else {
                                    String walletCardDetails = getString(
                                            R.string.history_details_charged_to_card_template,
                                            !TextUtils.isEmpty(paymentHistoryEntity.getCardFourDigits()) ?
                                                    paymentHistoryEntity.getCardFourDigits() :
                                                    "");
                                    Spanned spannedWalletCardDetails = TextUtil.applyTypefaceSpans(this, walletCardDetails, Collections.singletonList(paymentHistoryEntity.getCardFourDigits()), R.string.typeface_light, R.string.typeface_bold);
                                    negativeInfoTv.setText(spannedWalletCardDetails);
                                }
                                break;
                            case PAYPAL:
                                negativeInfoTv.setText(R.string.history_details_charged_to_paypal);
                                break;
                            case OPAL_PAY:
                                negativeInfoTv.setText(R.string.history_details_charged_to_opalpay);
                                break;
                            case CASH:
                                negativeInfoTv.setText(R.string.history_details_charged_to_cash);
                                break;
                            case SEPA:
                                negativeInfoTv.setText(R.string.history_details_charged_to_sepa);
                                break;
                            // Unlisted method types get the charged-to-card string with empty
                            // digits.
                            default:
                                String cardFallbackString = getString(
                                        R.string.history_details_charged_to_card,
                                        "");
                                negativeInfoTv.setText(cardFallbackString);
                        }
                    } else {
                        // With a method name, card and wallet or generic types format the name
                        // together with the last four digits. Every other type shows only the name
                        // through the generic template.
                        if (paymentHistoryEntity.getPaymentMethodType().equals(PaymentMethodType.CREDIT_CARD)) {
                            String template = getString(R.string.history_details_charged_to_card_template, chargedToPaymentName, !TextUtils.isEmpty(paymentHistoryEntity.getCardFourDigits()) ?
                                    paymentHistoryEntity.getCardFourDigits() :
                                    "");
                            Spanned spannedPayment = TextUtil.applyTypefaceSpans(this, template, Collections.singletonList(paymentHistoryEntity.getCardFourDigits()), R.string.typeface_light, R.string.typeface_bold);
                            negativeInfoTv.setText(spannedPayment);
                        } else if (paymentHistoryEntity.getPaymentMethodType().equals(PaymentMethodType.WALLET) || paymentHistoryEntity.getPaymentMethodType().equals(PaymentMethodType.GENERIC_PAYMENT_METHOD)) {
                            String walletTemplate = getString(R.string.history_details_charged_to_card_template, chargedToPaymentName, !TextUtils.isEmpty(paymentHistoryEntity.getCardFourDigits()) ?
                                    paymentHistoryEntity.getCardFourDigits() :
                                    "");
                            Spanned spannedPayment = TextUtil.applyTypefaceSpans(
                                    this,
                                    walletTemplate,
                                    Collections.singletonList(paymentHistoryEntity.getCardFourDigits()),
                                    R.string.typeface_light,
                                    R.string.typeface_bold);
                            negativeInfoTv.setText(spannedPayment);
                        } else {
                            String paymentNameTemplate = getString(R.string.history_details_charged_to_template, chargedToPaymentName);
                            negativeInfoTv.setText(paymentNameTemplate);
                        }
                    }
                } else {
                    // A null method type uses the same empty-digit card fallback as unlisted
                    // types.
                    String cardFallbackString = getString(
                            R.string.history_details_charged_to_card,
                            "");
                    negativeInfoTv.setText(cardFallbackString);
                }
                setAccessibilityLabel(negativeValueTv, negativeInfoTv);
            }
        }

        // For credit rows only the amount text is set; the info text stays as laid out and still
        // feeds the accessibility label.
        if (paymentHistoryEntity.getCreditAmount() != null) {
            if ((paymentHistoryEntity.getCreditAmount() > 0f)) {
                RelativeLayout rlRideCreditPositiveDetail = containerView.findViewById(R.id.hist_details_ride_credit_positive);
                CustomTextView positiveInfoTv = containerView.findViewById(R.id.history_ride_credit_positive_info_tv);
                CustomTextView positiveValueTv = containerView.findViewById(R.id.history_ride_credit_positive_value_tv);

                rlRideCreditPositiveDetail.setVisibility(View.VISIBLE);
                positiveValueTv.setText(paymentHistoryEntity.getCreditAmountStr());

                setAccessibilityLabel(positiveValueTv, positiveInfoTv);
            } else if (paymentHistoryEntity.getCreditAmount() < 0f) {
                RelativeLayout rlRideCreditNegativeDetail = containerView.findViewById(R.id.hist_details_ride_credit_negative);
                CustomTextView negativeInfoTv = containerView.findViewById(R.id.history_ride_credit_negative_info_tv);
                CustomTextView negativeValueTv = containerView.findViewById(R.id.history_ride_credit_negative_value_tv);

                rlRideCreditNegativeDetail.setVisibility(View.VISIBLE);
                negativeValueTv.setText(paymentHistoryEntity.getCreditAmountStr());
                setAccessibilityLabel(negativeValueTv, negativeInfoTv);
            }
        }

        // The label wording depends on whether the entity is post-ride. The value comes from
        // getTotalText using the historyEntity field rather than the parameter.
        final CustomTextView totalValueTv = containerView.findViewById(R.id.tvHistoryDetailsTotalValue);
        ((CustomTextView) containerView.findViewById(R.id.tvHistoryDetailsTotal))
                .setText(paymentHistoryEntity.isPostRide() ?
                        R.string.history_details_total_post_ride :
                        R.string.history_details_total_pre_ride);
        totalValueTv.setText(getTotalText(historyEntity, details));
        containerView.setVisibility(View.VISIBLE);
    }

    /**
     * Precedence: the entity's amount string first, then the details' cost string, then empty. A
     * non-null entity wins even if its amount string is empty.
     */
    protected String getTotalText(RideHistoryPaymentEntity paymentHistoryEntity, RideHistoryDetails historyDetails) {
        if (paymentHistoryEntity != null) {
            return paymentHistoryEntity.getAmountStr();
        } else if (historyDetails != null) {
            return historyDetails.getRideCostStr();
        } else {
            return "";
        }
    }

    /**
     * The sub-service title is shown only when the entity has one; otherwise the view is removed
     * with GONE.
     */
    private void bindSubService(View containerView) {
        CustomTextView subServiceTextView = containerView.findViewById(R.id.history_event_subservice);

        SubServiceModel subService = historyEntity.getSubService();
        if (subService != null) {
            subServiceTextView.setText(subService.getTitle());
            subServiceTextView.setVisibility(View.VISIBLE);
        } else {
            subServiceTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the talkback string, filled with the type text and then the value text, on the value
     * view so a screen reader announces both together.
     */
    private void setAccessibilityLabel(CustomTextView value, CustomTextView type) {
        value.setContentDescription(getString((R.string.talkback_history_payment),
                type.getText(),
                value.getText()));
    }

    /**
     * supportActions and the container's visibility are always updated together. A hidden section
     * therefore never leaves stale actions for the click handler.
     */
    private void applySupportActions(@NonNull HistorySupportActions historySupportActions) {
        if (!historySupportActions.getShouldShowLetUsKnow()) {
            supportActions = null;
            hideSupportContainer();
            return;
        }

        supportActions = historySupportActions.getActions();
        showSupportContainer();
    }

    private void showSupportContainer() {
        supportContainer.setVisibility(View.VISIBLE);
    }

    /**
     * With the toggle off, no request is made: the processor gets an empty action list plus the
     * support email, so only the email can make the section appear.
     */
    private void loadSupportActions() {
        if (localFeatureToggleRepository.showAdditionalSupportOptions()) {
            fetchSupportActions();
        } else {
            applySupportActions(supportActionsProcessor.process(Collections.emptyList(), supportFeature.getSupportEmail()));
        }
    }

    /**
     * Every condition must hold: network connected, an entity with ride details, and an
     * authenticated user. If any fails, the section is hidden without a request.
     */
    private void fetchSupportActions() {
        boolean hasBookedRide = ConnectivityUtils.isConnected(this)
                && historyEntity != null
                && historyEntity.getRideHistoryDetails() != null
                && authManager.isAuthenticated();

        if (!hasBookedRide) {
            supportActions = null;
            hideSupportContainer();
            return;
        }

        // With a JWT session, null credentials are passed. Otherwise the stored credentials are
        // used, or null if there are none.
        final WhoAmI whoAmI = getCredentials();
        // The ride id comes from the entity's details, which were checked non-null above; the
        // results arrive through the two callbacks below.
        fetchSupportActionsList(whoAmI, historyEntity.getRideHistoryDetails().getRideId(),
                response -> onSupportActionsLoaded(response),
                error -> onSupportActionsFailed(error));
    }

    /**
     * Successful responses go through the same processor as the toggle-off path, so both paths end
     * in applySupportActions.
     */
    private void onSupportActionsLoaded(GetSupportActionsListResponse response) {
        applySupportActions(supportActionsProcessor.process(response.getActions(), supportFeature.getSupportEmail()));
    }

    /**
     * On failure the error is logged without detail and the section is hidden, matching the
     * no-request path.
     */
    private void onSupportActionsFailed(APIError error) {
        LOG.warning("HistorySupport: prefetch support actions failed");
        supportActions = null;
        hideSupportContainer();
    }

    private void hideSupportContainer() {
        supportContainer.setVisibility(View.GONE);
    }

    /**
     * Supplies the back-arrow drawable for the base class's toolbar navigation icon.
     */
    @Override
    protected int getBackIconResource() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * The layout set up by the base class; onCreate looks up its views right after super.onCreate.
     */
    @Override
    public int getLayoutResource() {
        return R.layout.history_details_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Closes the sheet first, unless it is mid-animation, then lets the base class run the action.
     */
    @Override
    public void onSupportActionClick(@NonNull SupportAction action) {
        LOG.debug("HistorySupport: onSupportActionClick");
        if (supportBottomSheet.isVisibleAndNotAnimating()) {
            supportBottomSheet.animateHide();
        }
        super.onSupportActionClick(action);
    }

    /**
     * Returns null when the screen was opened without an entity or its details, for example when
     * the intent lacked the details extra.
     */
    @Nullable
    @Override
    protected Long getSupportRideId() {
        if (historyEntity != null && historyEntity.getRideHistoryDetails() != null) {
            return historyEntity.getRideHistoryDetails().getRideId();
        }
        return null;
    }

    /**
     * Called by the base class to show or hide the progress overlay while support work runs.
     */
    @Override
    public void setLoading(boolean showProgress) {
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * The base class reports whether the customer form should show; that flag drives the
     * confirmation state.
     */
    @Override
    protected void onSupportActionExecuted(boolean showCustomerForm) {
        LOG.debug("HistorySupport: onSupportActionExecuted, success == " + showCustomerForm);
        showNoShowState(showCustomerForm);
    }

    /**
     * Exactly one pair is visible at a time: the confirmation logo and text when the flag is true,
     * otherwise the issue header and button.
     */
    private void showNoShowState(boolean showCustomerForm) {
        LOG.debug("HistorySupport: show the V mark. show == " + showCustomerForm);
        noShowLogo.setVisibility(showCustomerForm ? View.VISIBLE : View.GONE);
        noShowText.setVisibility(showCustomerForm ? View.VISIBLE : View.GONE);
        issueHeaderText.setVisibility(showCustomerForm ? View.GONE : View.VISIBLE);
        issueButton.setVisibility(showCustomerForm ? View.GONE : View.VISIBLE);
    }

    /**
     * A visible, settled bottom sheet consumes the back press; otherwise normal back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (supportBottomSheet.isVisibleAndNotAnimating()) {
            supportBottomSheet.animateHide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the issue button is handled. A non-empty action list fills the bottom sheet, with each
     * choice routed through onSupportActionClick; otherwise the email fallback runs.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.tvHistoryDetailsIssueButton) {
            return;
        }

        if (supportActions != null && !supportActions.isEmpty()) {
            supportBottomSheet.setSupportActions(supportActions, this::onSupportActionClick);
        } else {
            showFallbackSupportEmail();
        }
    }

    /**
     * Without a configured support email nothing can be offered, so the whole section is hidden.
     * Otherwise the base class sets up the email on the issue button and the fallback is tracked.
     */
    private void showFallbackSupportEmail() {
        if (!hasSupportEmail()) {
            LOG.warning("HistorySupport: no support email configured; hiding Let Us Know");
            hideSupportContainer();
            return;
        }

        setupFallbackEmail(null, issueButton);
        trackSupportEvent("fallback_email");
    }

    private boolean hasSupportEmail() {
        return !TextUtils.isEmpty(supportFeature.getSupportEmail());
    }

    /**
     * All views are looked up and the click listener is attached before any early return. The
     * support container starts GONE until applySupportActions decides to show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportContainer = findViewById(R.id.llHistoryDetailsSupportContainer);
        supportContainer.setVisibility(View.GONE);
        rootView = findViewById(R.id.activityRootView);
        progressBar = findViewById(R.id.rlProgressBar);
        detailsRoot = findViewById(R.id.history_details_root);
        supportBottomSheet = findViewById(R.id.hdbsSupportOptions);
        noShowLogo = findViewById(R.id.ivHistoryDetailsReviewingNoShowLogo);
        noShowText = findViewById(R.id.ivHistoryDetailsReviewingNoShowText);
        issueHeaderText = findViewById(R.id.tvHistoryDetailsIssueHeader);
        issueButton = findViewById(R.id.tvHistoryDetailsIssueButton);
        issueButton.setOnClickListener(this);
        // In offline mode only the dialog is shown, and dismissing it finishes the screen. No card
        // is built and no support actions are loaded.
        if (getIntent().hasExtra("extra_no_connection") && getIntent().getBooleanExtra("extra_no_connection", false)) {
            DialogUtils.showConnectionErrorWithListener(this, (this::finishOnDismiss));
            return;
        }

        // Both extras are required for the card, because the bind methods need historyEntity as
        // well as the details.
        if (getIntent().hasExtra("extra_history_element") && getIntent().hasExtra("extra_history_details_element")) {
            historyEntity = (RideHistoryPaymentEntity) getIntent().getSerializableExtra("extra_history_element");
            addDetailsCard((RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element"));
        }

        // The title and live-support texts need only the details extra; toolbarTitle is looked up
        // only when the base toolbar exists.
        if (getIntent().hasExtra("extra_history_details_element")) {
            RideHistoryDetails historyDetailsElement = (RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element");
            if (toolbar != null) {
                toolbarTitle = toolbar.findViewById(R.id.tvHistoryDetailsToolbarTitle);
                toolbarTitle.setText(isExpressRide(historyDetailsElement) ? R.string.history_express_detail_toolbar_title : R.string.history_detail_toolbar_title);
            }
            if (historyDetailsElement.getLiveSupportComponent() != null) {
                issueHeaderText.setText(historyDetailsElement.getLiveSupportComponent().getTitle());
                issueButton.setText(historyDetailsElement.getLiveSupportComponent().getButtonTitle());
            }
        }

        // Runs last, so historyEntity is already assigned when fetchSupportActions reads it.
        loadSupportActions();
    }

    /**
     * Its signature matches DialogInterface.OnClickListener, so it can be passed as a method
     * reference; both arguments are ignored.
     */
    private void finishOnDismiss(DialogInterface dialogInterface, int i) {
        finish();
    }
}
