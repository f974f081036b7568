package via.rider.features.payments.providers

import androidx.fragment.app.FragmentActivity
import com.braintreepayments.api.ThreeDSecureRequest
import com.braintreepayments.api.ThreeDSecureResult
import com.braintreepayments.api.ThreeDSecureResultCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.model.payments.ThreeDsAnalyticsLogger

/**
 * The lookup step of a 3DS verification: on success the challenge goes on (its end reaches the client's
 * [ThreeDsCallback]); a failed lookup is logged and ends the verification.
 */
class ThreeDsResultCallback(
    private val analyticsLogger: ThreeDsAnalyticsLogger,
    private val client: BraintreePaymentClient,
    private val activity: FragmentActivity,
    private val request: ThreeDSecureRequest,
    private val paymentAction: PaymentAction,
    private val continuation: Continuation<String>,
) : ThreeDSecureResultCallback {
    override fun onResult(threeDSecureResult: ThreeDSecureResult?, error: Exception?) {
        if (threeDSecureResult != null) {
            client.threeDSecureClient.continuePerformVerification(activity, request, threeDSecureResult)
        } else {
            val failure = error ?: Exception("3ds lookup failed")
            analyticsLogger.logResponse(null, failure)
            PaymentErrorLogger.logError(client, failure, client.getProviderType(), paymentAction)
            continuation.resumeWithException(failure)
        }
    }
}
