/*
 * Bridges the callback-style error listener to a coroutine: an API error resumes the waiting
 * continuation with a failure, so the suspended caller throws that error.
 */
package via.rider.activities.multileg.usecase

import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import kotlin.coroutines.Continuation

internal class CancellationDetailsErrorListener(private val cont: Continuation<GetCancellationDetailsResponse>) :
    ErrorListener {
    override fun onErrorResponse(error: APIError) {
        cont.resumeWith(Result.failure(error))
    }
}
