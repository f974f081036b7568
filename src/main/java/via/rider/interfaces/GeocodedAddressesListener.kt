package via.rider.interfaces

import android.location.Address

/** Receives the addresses a geocoding query found; null when the query failed. */
fun interface GeocodedAddressesListener {
    fun onGeocodedAddressesReceived(addresses: List<Address>?)
}
