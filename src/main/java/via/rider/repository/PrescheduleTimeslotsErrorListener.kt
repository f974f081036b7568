package via.rider.repository

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

/**
 * Error listener for preschedule timeslots.
 *
 * Resumes the continuation with the received error.
 *
 */
internal class PrescheduleTimeslotsErrorListener(
    val continuation: CancellableContinuation<PrescheduledTimeslotsResponse?>
) : ErrorListener {

    /**
     * Resumes the waiting coroutine by throwing the error there. A null error fails the !! check
     * in this method and does not resume.
     */
    override fun onErrorResponse(error: APIError?) {
        continuation.resumeWithException(error!!)
    }
}
