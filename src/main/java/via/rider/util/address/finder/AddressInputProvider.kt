package via.rider.util.address.finder

import via.rider.model.AddressType

/** The address text the rider has in the field of the given type. */
fun interface AddressInputProvider {
    fun getAddressInput(addressType: AddressType): String?
}
