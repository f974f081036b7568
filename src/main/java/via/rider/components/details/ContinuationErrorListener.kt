/*
 * Bridges the callback-based ErrorListener to a coroutine: an API error resumes the suspended
 * travel-reason request by throwing that error at its suspension point.
 */
package via.rider.components.details

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class ContinuationErrorListener(
    private val continuation: CancellableContinuation<TravelReasonResponse?>,
) : ErrorListener {
    override fun onErrorResponse(error: APIError?) {
        continuation.resumeWithException(error!!)
    }
}
