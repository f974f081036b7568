package via.rider.activities.favorite.search

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.SerializableSuggestion

/**
 * Fetches POI suggestions for [query] around [userLocation].
 */
internal suspend fun FavoritePickerViewModel.reqPoiResults(
    query: String,
    userLocation: ViaLatLng,
): List<SerializableSuggestion> = dependencies.getPoisSuggestionsUseCase().execute(
    query = query,
    currentUserLocation = userLocation
) { result ->
}.orEmpty()
