/*
 * Adapts a callback error listener to a suspended payment session request. When the API reports an
 * error, the waiting continuation resumes by throwing that APIError.
 */
package via.rider.features.payments.repository

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.PaymentSessionResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class PaymentSessionErrorListener(
    private val continuation: CancellableContinuation<PaymentSessionResponse>,
) : ErrorListener {
    override fun onErrorResponse(e: APIError) {
        continuation.resumeWithException(e)
    }
}
