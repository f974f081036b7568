/*
 * Bundles the text of a search address field with flags for whether the location is current,
 * resolved and inside the zone.
 */
package via.rider.features.home_search_screen.viewmodel

data class SearchFieldAddressContent(
    val text: String,
    val isCurrentLocation: Boolean,
    val isLocationResolved: Boolean,
    val isLocationInZone: Boolean,
    val isLocationInZoneInIsolationFromOtherLocation: Boolean,
)
