package via.rider.features.home_search_screen.mapper

import via.rider.model.SerializableSuggestion

object SearchResultMapper {
    /** The second line of a search row: the full address, else the short description. */
    @JvmStatic
    fun mapDescription(suggestion: SerializableSuggestion): String? =
        suggestion.serializableFavorite.let { it.fullAddress ?: it.desc }
}
