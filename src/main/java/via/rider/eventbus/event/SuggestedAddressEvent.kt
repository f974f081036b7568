package via.rider.eventbus.event

import via.rider.model.SerializableFavorite

/**
 * A suggestion picked in the address search, with what kind of suggestion it was.
 */
data class SuggestedAddressEvent(
    val address: SerializableFavorite,
    val position: Int,
    val isFavorite: Boolean,
    val isPlace: Boolean,
    val isValid: Boolean,
    val searchText: String?,
    val isRecent: Boolean,
    val isAirport: Boolean
)
