package via.rider.viewmodel

import android.location.Address
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import via.rider.interfaces.GeocodedAddressesListener

/** Hands geocoded addresses to a waiting coroutine; a failed lookup (null) gives an empty list. */
class GeocodeListener(private val continuation: Continuation<ArrayList<Address>>) : GeocodedAddressesListener {
    override fun onGeocodedAddressesReceived(addresses: List<Address>?) {
        continuation.resume(ArrayList(addresses.orEmpty()))
    }
}
