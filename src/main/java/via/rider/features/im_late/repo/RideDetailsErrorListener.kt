/*
 * Turns an ErrorListener callback into a coroutine failure: a suspended GetRideDetailsResponse
 * request fails with the APIError it receives.
 */
package via.rider.features.im_late.repo

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import via.rider.frontend.entity.im_late.GetRideDetailsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class RideDetailsErrorListener(private val continuation: Continuation<GetRideDetailsResponse>) :
    ErrorListener {
    override fun onErrorResponse(error: APIError) {
        // The suspended caller sees the error as a thrown exception.
        continuation.resumeWithException(error)
    }
}
