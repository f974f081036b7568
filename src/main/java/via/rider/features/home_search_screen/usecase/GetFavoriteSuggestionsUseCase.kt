package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import com.google.android.gms.maps.model.LatLng
import via.rider.features.home_search_screen.extension.filterSuggestionsByDistance
import via.rider.features.home_search_screen.mapper.SuggestionMapper
import via.rider.features.home_search_screen.repo.HomeScreenFavoritesRepository
import via.rider.features.service_area.usecase.IsRoutePermittedUseCase
import via.rider.frontend.entity.location.LatLngConverter
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion

/**
 * Fetches and filters favorite location suggestions.
 */
class GetFavoriteSuggestionsUseCase @Inject constructor(
    private val favoritesRepository: HomeScreenFavoritesRepository,
    private val isRoutePermittedUseCase: IsRoutePermittedUseCase,
) {
    /**
     * Retrieves and filters favorite location suggestions.
     *
     * Favorites are filtered only when [originSelectedLocation] is non-null; route permission
     * is checked only when [shouldApplyRouteFiltering] is also true. While filtering, unnamed
     * favorites are always included.
     * Distance filtering is applied only when [shouldFilterByDistance] is true.
     *
     * @param query User's search input text
     * @param shouldFilterByDistance Whether to filter the result by distance from [originSelectedLocation]
     * @param originSelectedLocation Origin coordinates used for distance and route permission checks
     * @param shouldApplyRouteFiltering Whether to check route permission for each favorite
     * @return Favorites and suggestions mapped to the [SerializableSuggestion] model
     */
    suspend fun execute(
        query: String,
        shouldFilterByDistance: Boolean,
        originSelectedLocation: LatLng?,
        shouldApplyRouteFiltering: Boolean,
    ): List<SerializableSuggestion> {
        val favorites = favoritesRepository.getFavorites(query)
        val filteredFavorites =
            if (originSelectedLocation != null) {
                // The order of the checks matters: the unnamed check comes first, so an unnamed
                // type-1/2 favorite is kept even when its coordinates are invalid. The route check
                // is reached only for valid coordinates.
                favorites.filter { favorite ->
                    when {
                        // Unnamed type-1/2 favorites are always kept.
                        isUnnamedFavorite(favorite) -> true

                        // Favorites with invalid coordinates are dropped.
                        !favorite.latLng.isValid() -> false

                        // Keep only favorites whose route from the origin is permitted.
                        shouldApplyRouteFiltering ->
                            isRoutePermittedUseCase.isRoutePermitted(
                                LatLngConverter.toViaLatLng(originSelectedLocation),
                                favorite.latLng,
                            )

                        else -> true
                    }
                }
            } else {
                // With no origin, nothing is filtered, not even favorites with invalid
                // coordinates.
                favorites
            }
        // Only favorites are route-checked. Suggestions from the repository are passed through
        // unfiltered.
        val suggestions = favoritesRepository.getSuggestions(query)
        val model =
            SuggestionMapper.fromFavorites(
                favorites = filteredFavorites,
                manualSelections = suggestions,
            )
        // Distance filtering runs on the mapped list, so it covers suggestions as well as
        // favorites. The origin is passed even when it is null.
        return if (shouldFilterByDistance) {
            model.filterSuggestionsByDistance(originSelectedLocation)
        } else {
            model
        }
    }

    // A favorite of type 1 or 2 that has no name.
    private fun isUnnamedFavorite(favorite: SerializableFavorite): Boolean =
        (favorite.type == 2 && favorite.name.isNullOrEmpty()) ||
            (favorite.type == 1 && favorite.name.isNullOrEmpty())
}
