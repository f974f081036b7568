/*
 * Completes the suspended map bounds search in PoiRepository by resuming the waiting coroutine
 * with the server's GetPoiResponse, passed on unchanged.
 */
package via.rider.features.poi.repository

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import via.rider.frontend.response.poi.GetPoiResponse
import via.rider.infra.frontend.listeners.ResponseListener

internal class PoiBoundsResponseListener(
    private val continuation: Continuation<GetPoiResponse>
) : ResponseListener<GetPoiResponse> {
    override fun onResponse(response: GetPoiResponse) = continuation.resume(response)
}
