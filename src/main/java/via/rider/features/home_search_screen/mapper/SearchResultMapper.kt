package via.rider.features.home_search_screen.mapper

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType

object SearchResultMapper {
    /** The second line of a search row: the full address, else the short description. */
    @JvmStatic
    fun mapDescription(suggestion: SerializableSuggestion): String? =
        suggestion.serializableFavorite.let { it.fullAddress ?: it.desc }

    /**
     * A search row for a place picked outside the list (a map marker or a stored selection). Null
     * when either the address or the coordinates are missing. [favoritePlaceType] is the favorite
     * type (2 home, 1 work, 0 custom), or -1 for a place that is not a favorite; a null
     * [suggestionType] keeps the type the favorite gives.
     */
    @JvmStatic
    fun mapToSerializableSuggestionAddress(
        location: AddressEntity?,
        latLng: ViaLatLng?,
        suggestionType: SuggestionType?,
        favoritePlaceType: Int,
    ): SerializableSuggestion? {
        if (location == null || latLng == null) return null
        val favorite =
            SerializableFavorite(
                latLng.lat,
                latLng.lng,
                location.shortAddress ?: location.defaultAddress,
                favoritePlaceType,
                location.shortName ?: location.favouriteName,
                location.fullAddress ?: location.defaultAddress,
            ).apply {
                shortName = location.shortName
                shortAddress = location.shortAddress
            }
        return SerializableSuggestion(favorite).apply {
            if (suggestionType != null) this.suggestionType = suggestionType
        }
    }
}
