/*
 * Bridges the callback-style error listener to a suspended caller waiting for the timeslots
 * response, resuming it with the API error as a failure.
 */
package via.rider.features.timeslots.repo

import kotlin.coroutines.Continuation

import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

class TimeslotErrorListener(
    private val continuation: Continuation<PrescheduledTimeslotsResponse>
) : ErrorListener {
    /**
     * A continuation may be resumed only once, so this must be the only resume for its request.
     */
    override fun onErrorResponse(apiError: APIError) {
        // Resume the caller with the error as a failed Result
        continuation.resumeWith(Result.failure(apiError))
    }
}
