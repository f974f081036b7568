/*
 * Turns an API error callback into a coroutine failure for the caller awaiting a LatLng.
 */
package via.rider.features.deeplinks.geocoder

import com.google.android.gms.maps.model.LatLng
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

/**
 * Error callback from Geocoder API.
 */
class GeocoderErrorListener(
    private val continuation: Continuation<LatLng>
) : ErrorListener {
    override fun onErrorResponse(error: APIError) {
        // The awaiting coroutine sees the APIError thrown where it suspended.
        continuation.resumeWithException(error)
    }
}
