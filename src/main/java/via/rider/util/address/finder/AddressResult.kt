package via.rider.util.address.finder

import via.rider.model.AddressEntity

/** The address an address lookup found; an empty address when it found none. */
data class AddressResult(private val entity: AddressEntity?) {
    constructor(defaultAddress: String) : this(AddressEntity(defaultAddress))

    val addressEntity: AddressEntity = entity ?: AddressEntity("")
}
