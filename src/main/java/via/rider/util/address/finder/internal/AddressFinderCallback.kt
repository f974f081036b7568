package via.rider.util.address.finder.internal

import via.rider.util.address.finder.AddressResult

/** Receives the address an address lookup found. */
fun interface AddressFinderCallback {
    fun onAddressFound(result: AddressResult)
}
