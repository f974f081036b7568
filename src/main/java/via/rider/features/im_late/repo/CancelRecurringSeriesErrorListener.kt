/*
 * Turns an ErrorListener callback into a coroutine failure: the suspended call waiting for a
 * CancelPrescheduledRecurringSeriesRideResponse fails with the reported APIError.
 */
package via.rider.features.im_late.repo

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class CancelRecurringSeriesErrorListener(private val continuation: Continuation<CancelPrescheduledRecurringSeriesRideResponse>) :
    ErrorListener {
    override fun onErrorResponse(error: APIError) {
        // The APIError is rethrown from the suspension point of the awaiting caller.
        continuation.resumeWithException(error)
    }
}
