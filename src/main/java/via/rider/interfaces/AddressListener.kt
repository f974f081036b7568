package via.rider.interfaces

import via.rider.model.AddressEntity

/** Receives the address found for a location. */
fun interface AddressListener {
    fun onAddressReceived(address: AddressEntity)
}
