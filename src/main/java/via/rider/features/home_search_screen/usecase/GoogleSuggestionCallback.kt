package via.rider.features.home_search_screen.usecase

import android.location.Address
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import via.rider.interfaces.GeocodedAddressesListener

/** Resumes the waiting search with the geocoded addresses; a failed query gives an empty list. */
class GoogleSuggestionCallback(
    private val continuation: CancellableContinuation<List<Address>>,
) : GeocodedAddressesListener {
    override fun onGeocodedAddressesReceived(addresses: List<Address>?) {
        if (continuation.isActive) continuation.resume(addresses.orEmpty())
    }
}
