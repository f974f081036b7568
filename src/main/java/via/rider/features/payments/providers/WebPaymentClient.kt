/*
 * Runs a web-page payment flow, either to add a payment method or to pay for a purchase, and
 * suspends the caller until the page reports back. Each public entry asks the repository for a
 * verification response for a stage and stops with WebPaymentException when its url is null or
 * empty. It then registers a result listener on the ServiceLocator instance and starts an activity
 * built from that response. The listener resumes the suspended call with a token and method type,
 * or fails it with a skip or cancel exception, and each entry repackages that shared result into
 * its own return type.
 */
package via.rider.features.payments.providers

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.activities.RiderActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.builders.WebPaymentsIntentBuilder
import via.rider.features.payments.errors.GeneralPaymentException
import via.rider.features.payments.errors.PaymentCancelFlowException
import via.rider.features.payments.errors.SkipPaymentForSignupException
import via.rider.features.payments.errors.WebPaymentException
import via.rider.features.payments.repository.PaymentRepositoryAlt
import via.rider.frontend.entity.payment.BillingType
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PurchasePaymentDetails
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.MapActionListener
import via.rider.managers.ServiceLocator
import via.rider.util.ProfileUtils

class WebPaymentClient(
    private val webPaymentRepository: PaymentRepositoryAlt
) : PaymentClient {

    companion object {
        private val logger = ViaLogger.getLogger(PaymentClient::class.java)
    }

    /**
     * Shared instance through which the web flow's listener is registered; it is read once, when
     * the client is constructed.
     */
    private val manager = ServiceLocator.getInstance()

    override fun getProviderType(): PaymentProviderType =
        PaymentProviderType.WEB_PAYMENT_CLIENT

    /**
     * The argument is ignored: every type, null included, is handled by the web processor.
     */
    override fun getPaymentFlowType(paymentMethodType: PaymentMethodType?): PaymentFlowType {
        return PaymentFlowType.WEB_PROCESSOR
    }

    override suspend fun isAvailableFor(
        activity: FragmentActivity,
        paymentMethodType: PaymentMethodType?,
        paymentMethodInfo: PaymentMethodInfo
    ): Boolean {
        // Availability is decided inside the web page, so any call here fails with
        // GeneralPaymentException instead of answering.
        throw GeneralPaymentException("canAddPaymentMethod is handle internally in the webview, should not be called")
    }

    // ---- Add payment method ----
    suspend fun startWebPaymentFlowForAddPaymentMethod(
        activity: FragmentActivity,
        stage: String,
        canSkipBillingOnWeb: Boolean
    ): PaymentMethodForInit {
        // Adding a method sends no tickets or purchase details; both reach the repository as null.
        val verificationResponse = fetchVerificationResponse(stage)

        // add payment (not purchase)
        val url = verificationResponse.url
        if (url.isNullOrEmpty()) {
            throw WebPaymentException("web url is not valid")
        }
        // A skip chosen on the page surfaces here as SkipPaymentForSignupException, not as a
        // result.
        val webPaymentResult = launchWebPayment(activity, verificationResponse, canSkipBillingOnWeb)
        // The token is passed through unchanged from the callback and may be null.
        return PaymentMethodForInit(
            paymentMethodType = webPaymentResult.paymentMethodType,
            paymentMethodToken = webPaymentResult.token
        )
    }

    // ---- Purchase ----
    suspend fun startWebPaymentFlowPurchase(
        activity: FragmentActivity,
        stage: String,
        extraTicketsData: Map<String, String>?,
        paymentDetails: PurchasePaymentDetails?
    ): NonceDetails {
        // The purchase path forwards both the ticket extras and the payment details, either of
        // which may be null.
        val verificationResponse = fetchVerificationResponse(stage, extraTicketsData, paymentDetails)

        val url = verificationResponse.url
        if (url.isNullOrEmpty()) {
            throw WebPaymentException("web url is not valid")
        }

        // Skipping billing is never offered during a purchase.
        val webPaymentResult = launchWebPayment(activity, verificationResponse, canSkipBillingOnWeb = false)
        return NonceDetails(
            nonce = webPaymentResult.token,
            type = webPaymentResult.paymentMethodType
        )
    }

    // ---- Shared internals ----
    private suspend fun fetchVerificationResponse(
        stage: String,
        tickets: Map<String, String>? = null,
        paymentDetails: PurchasePaymentDetails? = null
    ): WebVerificationResponse {
        // The repository takes payment details before tickets, the reverse of this method's
        // parameter order.
        return webPaymentRepository.getWebVerificationResponse(stage, paymentDetails, tickets)
    }

    private suspend fun launchWebPayment(
        activity: FragmentActivity,
        verificationResponse: WebVerificationResponse,
        canSkipBillingOnWeb: Boolean
    ): WebPaymentResult {
        // The coroutine stays suspended until the listener resumes it; if the caller is cancelled
        // first, the listener drops its reference and later callbacks do nothing.
        return suspendCancellableCoroutine { continuation ->
            val riderActivity = activity as? RiderActivity

            // The web flow reports its outcome through this listener, which resumes the continuation
            val resultCallback = createResultCallback(continuation)
            // The listener is registered before the activity is started, so an outcome reported as
            // soon as the web screen finishes finds this continuation.
            manager.setMapActionListener(resultCallback)

            val intent = buildIntent(activity, verificationResponse, canSkipBillingOnWeb)
            if (riderActivity != null) {
                riderActivity.startActivityForResultWithAnimation(intent, 14)
            }
        }
    }

    private fun buildIntent(
        activity: FragmentActivity,
        verificationResponse: WebVerificationResponse,
        canSkipBillingOnWeb: Boolean
    ): Intent {
        // uses WebPaymentIntentBuilder and set values from verificationResponse
        return WebPaymentsIntentBuilder()
            .setActivity(activity as? RiderActivity)
            .setVerificationResponse(verificationResponse)
            .setAccessFromScreen(AccessFromScreenEnum.Billing)
            .apply { ProfileUtils.getActivePersona()?.personaId?.let { setProfileId(it.toLong()) } }
            .apply {
                // Only when skipping is allowed are billing marked optional and the skip check
                // enabled; otherwise the builder's own values apply.
                if (canSkipBillingOnWeb) {
                    setBillingType(BillingType.OPTIONAL)
                    setNeedToCheckSkip(true)
                }
            }
            .buildIntent()
    }

    private fun createResultCallback(continuation: CancellableContinuation<WebPaymentResult>): MapActionListener {
        return PaymentResultCallback(continuation)
    }

    /**
     * Translates listener callbacks into the continuation's outcome: showLocationPicker means
     * success or a skip, and onCancel means the user left the flow.
     */
    private class PaymentResultCallback(
        continuation: CancellableContinuation<WebPaymentResult>
    ) : MapActionListener {

        // Dropped once the flow completes or is cancelled, so the registered listener does not keep it.
        @Volatile
        private var continuation: CancellableContinuation<WebPaymentResult>? = continuation

        init {
            // Clears the stored reference on cancellation so the listener no longer holds the
            // coroutine.
            continuation.invokeOnCancellation { this.continuation = null }
        }

        /**
         * Each call empties the field and returns the continuation only if it is still active, so
         * later calls get null and resume nothing.
         */
        private fun takeContinuation(): CancellableContinuation<WebPaymentResult>? {
            val current = continuation
            continuation = null
            return current?.takeIf { it.isActive }
        }

        override fun showLocationPicker(
            activity: RiderActivity,
            selectedPaymentMethodToken: String?,
            selectedPaymentMethodType: String?,
            withSkipPayment: Boolean,
            mapInnerLayout: View?,
            accessFromScreen: String?
        ) {
            // A skip takes precedence over any token or type passed in the same call.
            if (withSkipPayment) {
                val ex = SkipPaymentForSignupException()
                // takeContinuation keeps a callback that fires after cancellation, or a second
                // time, from resuming an already completed continuation, which would throw.
                takeContinuation()?.resumeWithException(ex)
                return
            }

            // Both values come straight from the web flow; a null token stays null in the result.
            val result = WebPaymentResult(
                token = selectedPaymentMethodToken,
                paymentMethodType = PaymentMethodType.forValue(selectedPaymentMethodType)
            )
            takeContinuation()?.resume(result)
        }

        override fun onCancel() {
            val cancelFlowException = PaymentCancelFlowException()
            // Cancellation is delivered as an exception, so callers see it through their own error
            // handling rather than as an empty result.
            takeContinuation()?.resumeWithException(cancelFlowException)
        }
    }
}
