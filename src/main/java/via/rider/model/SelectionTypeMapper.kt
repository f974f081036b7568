package via.rider.model

/** How the rider chose a location (for analytics), from the kind of search row they picked. */
object SelectionTypeMapper {
    @JvmStatic
    fun map(suggestionType: SuggestionType): LocationSource = when (suggestionType) {
        SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT -> LocationSource.Recent
        SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT -> LocationSource.Suggestion
        SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT -> LocationSource.Favorites(-1, "")
        SuggestionType.SUGGESTION_TYPE_POI_ELEMENT -> LocationSource.Poi
        SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT -> LocationSource.Airport
        SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT -> LocationSource.ManualSelection
        SuggestionType.SUGGESTION_TYPE_CURRENT_LOCATION -> LocationSource.CurrentLocation
        SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
        SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
        SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION -> LocationSource.Unknown
    }

    /** A location picked without a search row was set with the map pin. */
    @JvmStatic
    fun parse(suggestionType: SuggestionType?): LocationSource = suggestionType?.let(::map) ?: LocationSource.MapPin
}
