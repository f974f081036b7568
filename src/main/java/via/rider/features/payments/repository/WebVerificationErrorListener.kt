/*
 * Error half of the listener pair that PaymentRepository2.verifyPayment passes to its request. An
 * APIError resumes the suspended verification by throwing it.
 */
package via.rider.features.payments.repository

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class WebVerificationErrorListener(
    private val continuation: CancellableContinuation<WebVerificationResponse>,
) : ErrorListener {
    override fun onErrorResponse(e: APIError) {
        continuation.resumeWithException(e)
    }
}
