/*
 * Searches recent addresses for a query, maps them to suggestions, optionally runs them through a
 * distance filter around an origin, and returns at most five.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import com.google.android.gms.maps.model.LatLng
import via.rider.features.home_search_screen.extension.filterSuggestionsByDistance
import via.rider.features.home_search_screen.mapper.SuggestionMapper
import via.rider.features.home_search_screen.repo.RecentSearchesRepository
import via.rider.model.SerializableSuggestion

class RecentSuggestionsUseCase @Inject constructor(
    private val recentsRepository: RecentSearchesRepository,
) {
    fun searchSuggestions(
        query: String,
        shouldFilterByDistance: Boolean,
        originSelectedLocation: LatLng?,
    ): List<SerializableSuggestion> {
        val recents = recentsRepository.searchRecentAddresses(query)
        val allSuggestions = SuggestionMapper.fromRecents(recents)

        val filteredSuggestions = if (shouldFilterByDistance) {
            // The origin may be null, and how that case is handled is left to
            // filterSuggestionsByDistance.
            allSuggestions.filterSuggestionsByDistance(
                locationForFilter = originSelectedLocation,
            )
        } else {
            allSuggestions
        }
        // take keeps the existing order and returns fewer when fewer exist, so three recents give
        // three suggestions.
        return filteredSuggestions.take(5)
    }
}
