/*
 * Turns a city-request error callback into a coroutine failure by resuming the held continuation
 * with the APIError.
 */
package via.rider.features.common.repository

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import via.rider.frontend.response.GetCityResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class CityErrorListener(private val continuation: Continuation<GetCityResponse>) : ErrorListener {
    override fun onErrorResponse(error: APIError?) {
        // A null error makes the !! throw a NullPointerException instead of resuming.
        continuation.resumeWithException(error!!)
    }
}
