/*
 * Bridges a callback-style error listener to a coroutine. An API error reported to it resumes the
 * waiting continuation by throwing that error at the suspension point.
 */
package via.rider.features.payments.repository

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class GetAvailablePaymentMethodsErrorListener(
    private val continuation: CancellableContinuation<GetAvailablePaymentMethodsResponse>,
) : ErrorListener {
    override fun onErrorResponse(e: APIError) {
        continuation.resumeWithException(e)
    }
}
