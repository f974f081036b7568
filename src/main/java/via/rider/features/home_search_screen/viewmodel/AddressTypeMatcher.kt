/*
 * Null-safe side checks for an AddressType: a null type counts as neither pickup nor dropoff, and
 * all four extension functions route through these same two checks.
 */
package via.rider.features.home_search_screen.viewmodel

import via.rider.model.AddressType

object AddressTypeMatcher {
    @JvmStatic
    fun isPickup(addressType: AddressType?): Boolean = addressType?.isOrigin() == true

    @JvmStatic
    fun isDropoff(addressType: AddressType?): Boolean = addressType?.isDestination() == true
}

fun AddressType?.isPickup(): Boolean = AddressTypeMatcher.isPickup(this)

fun AddressType?.isDropoff(): Boolean = AddressTypeMatcher.isDropoff(this)

fun AddressType?.isOrigin(): Boolean = AddressTypeMatcher.isPickup(this)

fun AddressType?.isDestination(): Boolean = AddressTypeMatcher.isDropoff(this)
