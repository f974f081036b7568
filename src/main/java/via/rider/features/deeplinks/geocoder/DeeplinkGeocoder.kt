package via.rider.features.deeplinks.geocoder

import android.content.Context
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.util.address.finder.AddressFinder
import via.rider.util.address.finder.AddressRequest

/**
 * Fills the half of a deep-link location that is missing: the address of a coordinate, or the
 * coordinate of an address.
 */
class DeeplinkGeocoder(private val context: Context) {

    /** The address at [latLng], looked up as the address for the [type] field. */
    suspend fun reverseGeocode(latLng: LatLng, type: AddressType): AddressEntity =
        suspendCancellableCoroutine { continuation ->
            AddressFinder().findAddress(
                AddressRequest(latLng, type),
                { result -> if (continuation.isActive) continuation.resume(result.addressEntity) },
                { error ->
                    if (continuation.isActive) {
                        continuation.resumeWithException(error ?: IOException("Reverse geocoding failed"))
                    }
                }
            )
        }

    /** The coordinate of [address]; throws IOException when the address cannot be found. */
    suspend fun geocode(address: String): LatLng = withContext(Dispatchers.IO) {
        val found = Geocoder(context).getFromLocationName(address, 1)?.firstOrNull()
            ?: throw IOException("No location found for the deep-link address")
        LatLng(found.latitude, found.longitude)
    }
}
