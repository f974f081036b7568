/*
 * Holds the origin and destination suggestions the user has picked. It answers whether an address
 * type has a selection by sending pickup types to the origin slot and dropoff types to the
 * destination slot.
 */
package via.rider.features.home_search_screen.model

import via.rider.features.home_search_screen.viewmodel.AddressTypeMatcher
import via.rider.model.AddressType

data class SuggestionSelectionState(
    val originSelected: LocationSuggestion? = null,
    val destinationSelected: LocationSuggestion? = null,
) {
    /**
     * Pickup is checked before dropoff, so a type that both matchers accept resolves to the
     * origin. A type that neither matcher accepts yields null, which counts as not selected.
     */
    private fun findSelectionForAddressType(addressType: AddressType): LocationSuggestion? {
        return when {
            AddressTypeMatcher.isPickup(addressType) -> originSelected
            AddressTypeMatcher.isDropoff(addressType) -> destinationSelected
            else -> null
        }
    }

    fun isDropoffSelected(): Boolean {
        return isAddressTypeSelected(AddressType.DROPOFF)
    }

    fun isPickupSelected(): Boolean {
        return isAddressTypeSelected(AddressType.PICKUP)
    }

    fun isAddressTypeSelected(addressType: AddressType): Boolean {
        return findSelectionForAddressType(addressType) != null
    }
}
