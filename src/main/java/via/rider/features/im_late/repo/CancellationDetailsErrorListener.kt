/*
 * Turns an ErrorListener callback into a coroutine failure: a suspended request for a
 * GetCancellationDetailsResponse fails with the received APIError.
 */
package via.rider.features.im_late.repo

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class CancellationDetailsErrorListener(
    @JvmField val continuation: Continuation<GetCancellationDetailsResponse>
) : ErrorListener {
    override fun onErrorResponse(error: APIError) {
        continuation.resumeWithException(error)
    }
}
