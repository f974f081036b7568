/*
 * Turns failures from adding a payment method into logging, an analytics event, a dialog or a
 * caller callback. handlePaymentError serves the signup screen. It takes the throwable out of
 * LogPaymentError and sends an address mismatch, or any other APIError except
 * UnsupportedAppVersion, to the caller's callbacks. Everything else falls through to handleError.
 * Other screens call handleError directly with their own AddPaymentFromScreen tag. It logs, then
 * picks one reaction by error type, and cancellations show nothing.
 */
package via.rider.features.payments.usecase

import com.adyen.checkout.core.exception.CheckoutException

import hinwech.neumunster.R

import via.rider.activities.RiderActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.features.payments.errors.InvalidCreditCardError
import via.rider.features.payments.errors.NoConnectivityError
import via.rider.features.payments.errors.PaymentCancelFlowException
import via.rider.features.signup.LogPaymentError
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.model.payments.NonceCreationException
import via.rider.model.payments.PaymentMethodNotSupportedException
import via.rider.util.DialogUtils

class AddPaymentMethodErrorHandlingUseCase(private val analyticsTracker: AnalyticsTracker) {

    /**
     * The chosen value only appears in handleError's log message; it does not change which dialog
     * is shown.
     */
    enum class AddPaymentFromScreen {
        Signup,
        AddEdit
    }

    companion object {
        private val logger = ViaLogger.getLogger(AddPaymentMethodErrorHandlingUseCase::class.java)

        /** The server's error when the card's billing address does not match the account's; the card is not kept. */
        private const val ACCOUNT_ADDRESS_DOESNT_MATCH = "AccountAddressDoesntMatch"
    }

    /**
     * A failed add on the signup screen: an address mismatch lets the screen drop the method the
     * rider chose, any other server refusal shows the card error dialog, and the rest are handled
     * as on the add/edit screens.
     */
    fun handlePaymentError(
        paymentError: LogPaymentError?,
        selectedPaymentMethod: PaymentMethodInfo,
        activity: RiderActivity,
        showCreateCreditCardErrorDialog: () -> Unit,
        onSetAcountAddressDoesntMatch: (PaymentMethodInfo) -> Unit
    ) {
        // A null LogPaymentError, or one whose error is null, returns at once with no log and no
        // dialog.
        val error = paymentError?.error ?: return
        when {
            // This branch must stay ahead of the general APIError branch, which would otherwise
            // catch the mismatch and show the card dialog instead.
            error is APIError && error.frontendError == ACCOUNT_ADDRESS_DOESNT_MATCH -> {
                logger.warning("Signup: billing address does not match for ${selectedPaymentMethod.paymentMethodType}", error)
                onSetAcountAddressDoesntMatch(selectedPaymentMethod)
            }
            // UnsupportedAppVersion is left out here so it reaches handleError, which shows the
            // upgrade screen rather than the card error dialog.
            error is APIError && error !is UnsupportedAppVersion -> {
                logger.warning("Signup: server refused ${selectedPaymentMethod.paymentMethodType}", error)
                showCreateCreditCardErrorDialog()
            }
            else -> handleError(error, activity, AddPaymentFromScreen.Signup)
        }
    }

    fun handleError(error: Throwable, activity: RiderActivity, fromScreen: AddPaymentFromScreen) {
        val resources = activity.resources
        logger.warning("FromScreen - $fromScreen: Adding PM failed: ", error)
        logger.info("Showing error dialog for error")

        when (error) {
            is UnsupportedAppVersion -> {
                activity.showUnsupportedAppVersion(error, AccessFromScreenEnum.Billing)
            }
            is NoConnectivityError -> {
                DialogUtils.showConnectionError(activity)
            }
            is PaymentMethodNotSupportedException -> {
                DialogUtils.showAlert(activity, resources.getString(R.string.payment_error))
            }
            is CheckoutException -> {
                // A checkout exception also records an analytics event, then shows the same
                // generic payment alert as an unsupported method.
                analyticsTracker.track(LegacyAnalyticsEvent("adyen_checkout_exception"))
                DialogUtils.showAlert(activity, resources.getString(R.string.payment_error))
            }
            is NonceCreationException -> {
                // A NonceCreationException that carries a cancelRequestCode is treated as a
                // cancellation and shows nothing; only one without a code gets the general
                // message.
                if(error.cancelRequestCode == null) {
                    DialogUtils.showAlert(activity, activity.getString(R.string.addPaymentMethodGeneralErrorMessage))
                }
            }
            is InvalidCreditCardError -> {
                DialogUtils.showAlert(activity, resources.getString(R.string.error_invalid_credit_card))
            }
            is PaymentCancelFlowException -> {
                // The user cancelled the flow; nothing to show
            }
            else -> {
                // Any error not matched above, such as an APIError passed in from the add/edit
                // screens, gets the general add-payment message.
                DialogUtils.showAlert(activity, activity.getString(R.string.addPaymentMethodGeneralErrorMessage))
            }
        }
    }
}
