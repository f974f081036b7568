/*
 * Handles the outcome of saving a payment card on a billing screen, and both paths first track an
 * AddPaymentCardAnalyticsEvent. The error path then hides the progress view and either logs the
 * user out or shows the API error. The success path returns the result to the calling activity and
 * finishes it. Field reads on possibly incomplete objects go through ObjectUtils.resolveOrElse
 * with a default such as false, "" or "null".
 */
package via.rider.model.viewModel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModel;

import via.rider.activities.AuthErrorHandler;
import via.rider.activities.RiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.billing.AddPaymentCardAnalyticsEvent;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class BillingViewModel extends ViewModel {

    /**
     * The voucher code is reported only when the payment method equals VOUCHER, and as an empty
     * string otherwise. The billing zip is reported as the literal string "null" when it cannot be
     * read, alongside a flag telling whether it is non-empty.
     */
    public void handlePaymentError(final RiderActivity context, final APIError error, final PaymentMethodForInit paymentMethodForInit, final PaymentMethodInfo ccInfo, final View progressBar, final String billingMode, final AccessFromScreenEnum accessFromScreen){
        AnalyticsEntryPoint.get().analyticsTracker().track(new AddPaymentCardAnalyticsEvent(
                false, (Boolean)ObjectUtils.resolveOrElse(
                () -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false),
                "Success",
                "onError",
                "server",
                error.getFrontendError(),
                PaymentMethodType.VOUCHER.equals(ObjectUtils.resolveOrElse(
                        () -> paymentMethodForInit.getPaymentMethod(), null)) ? ObjectUtils.resolveOrElse(
                        () -> paymentMethodForInit.getVoucherCode(), "") : "",
                "Billing", accessFromScreen, billingMode, true, (Boolean)ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()),
                        false), (String) ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null")));
        progressBar.setVisibility(View.GONE);
        ViaLogger logger = ViaLogger.getLogger(context.getClass());
        logger.warning(context.getClass().getSimpleName(), error);

        // AuthError gets its own handling through AuthErrorHandler.handleLogout; every other
        // APIError is shown by the activity with a null second argument.
        if (error instanceof AuthError) {
            AuthErrorHandler.handleLogout(context, (AuthError) error);
        } else {
           context.showApiError(error, null);
        }
    }


    /**
     * Reports the card's last four digits in the slot where the error path reports the voucher
     * code.
     */
    public void handleCardSaveSuccess(final RiderActivity activity, final AddEditCreditCardResponse response, final boolean isNewCardEdit,
                                      final PaymentMethodDetails originalCard, final String billingMode, final boolean isDefaultCheckBox,
                                      final AccessFromScreenEnum accessFromScreen){
        AnalyticsEntryPoint.get().analyticsTracker().track(new AddPaymentCardAnalyticsEvent(
                false, (Boolean)ObjectUtils.resolveOrElse(
                () -> response.getCreditCard().isCommuterBenefit(), false),
                "Success",
                "onSuccess",
                "",
                "",
                ObjectUtils.resolveOrElse(
                        () -> response.getCreditCard().getLastFourDigits(), ""),
                "Billing", accessFromScreen, billingMode, isDefaultCheckBox,
                (Boolean)ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(response.getCreditCard().getBillingZip()),
                        false), (String) ObjectUtils.resolveOrElse(() -> response.getCreditCard().getBillingZip(), "null")));
        // The result intent carries the response and the original card only when they are
        // non-null, but always carries the is-edit flag. The extra keys are plain strings, so a
        // rename must be mirrored wherever the result is read.
        Intent resultIntent = new Intent();
        if (response != null) {
            resultIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD", response);
        }
        if(originalCard !=null)
            resultIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD", originalCard);

        resultIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", isNewCardEdit);
        // RESULT_OK is set before finish so that the result reaches the activity that started this
        // one.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

}
