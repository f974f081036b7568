/*
 * Turns a failed callback from the text query search in PoiRepository into a coroutine failure, so
 * the suspended caller throws the APIError it received.
 */
package via.rider.features.poi.repository

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import via.rider.frontend.response.poi.GetPoiResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class PoiQueryErrorListener(
    private val continuation: Continuation<GetPoiResponse>
) : ErrorListener {
    override fun onErrorResponse(apiError: APIError) = continuation.resumeWithException(apiError)
}
