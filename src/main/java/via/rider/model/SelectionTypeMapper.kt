package via.rider.model

/** How the rider chose a location (for analytics), from the kind of search row they picked. */
object SelectionTypeMapper {
    @JvmStatic
    fun map(suggestionType: SuggestionType): LocationSource2 = when (suggestionType) {
        SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT -> LocationSource2.Recent
        SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT -> LocationSource2.Suggestion
        SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT -> LocationSource2.Favorites(-1, "")
        SuggestionType.SUGGESTION_TYPE_POI_ELEMENT -> LocationSource2.Poi
        SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT -> LocationSource2.Airport
        SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT -> LocationSource2.ManualSelection
        SuggestionType.SUGGESTION_TYPE_CURRENT_LOCATION -> LocationSource2.CurrentLocation
        SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
        SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
        SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION -> LocationSource2.Unknown
    }

    /** A location picked without a search row was set with the map pin. */
    @JvmStatic
    fun parse(suggestionType: SuggestionType?): LocationSource2 = suggestionType?.let(::map) ?: LocationSource2.MapPin
}
