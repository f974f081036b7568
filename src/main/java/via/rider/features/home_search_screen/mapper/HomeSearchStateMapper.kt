/*
 * Assembles the loaded search-results state from separate favorite, recent, POI and address
 * suggestion lists. The layout depends on whether a category is being browsed.
 */
package via.rider.features.home_search_screen.mapper

import javax.inject.Inject
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.home_search_screen.model.SearchResultsUiState

class HomeSearchStateMapper @Inject constructor() {
    fun buildState(
        isCategoryMode: Boolean,
        favoriteList: List<LocationSuggestion>,
        recentList: List<LocationSuggestion>,
        poiSuggestions: List<LocationSuggestion>,
        addressSuggestions: List<LocationSuggestion>,
        userLocation: LocationSuggestion?,
        categoryIconRes: Int?,
    ): SearchResultsUiState.Loaded =
        if (isCategoryMode) {
            val iconResId = categoryIconRes
            // With a category icon, every POI result is copied with that icon. With null, each POI
            // result keeps its own icon.
            val recommendedListWithIcon = if (iconResId != null) {
                poiSuggestions.map { it.copy(icon = iconResId) }
            } else {
                poiSuggestions
            }

            // Category mode shows only the POI results, in the suggestions slot. The address
            // suggestions are ignored, and the other lists and the user location are emptied.
            SearchResultsUiState.Loaded(
                favoriteList = emptyList(),
                recentList = emptyList(),
                suggestionsList = recommendedListWithIcon,
                recommendedList = emptyList(),
                userLocation = null,
            )
        } else {
            // Outside category mode, address suggestions fill the suggestions slot and POIs become
            // recommendations.
            SearchResultsUiState.Loaded(
                favoriteList = favoriteList,
                recentList = recentList,
                suggestionsList = addressSuggestions,
                recommendedList = poiSuggestions,
                userLocation = userLocation,
            )
        }
}
