package via.rider.util

import via.rider.model.AddressType

/** The address search the rider is typing in now: which field, and the index of the chosen row, until a place is picked. */
class AutocompleteSession private constructor() {
    var addressType: AddressType? = null
        private set
    var typeIndex: Int = -1
        private set

    fun start(addressType: AddressType?, typeIndex: Int) {
        this.addressType = addressType
        this.typeIndex = typeIndex
    }

    fun reset() = start(null, -1)

    companion object {
        private val instance = AutocompleteSession()

        @JvmStatic
        fun getInstance(): AutocompleteSession = instance
    }
}
