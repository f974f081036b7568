package via.rider.activities.favorite.search

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressType
import via.rider.model.SerializableSuggestion

/**
 * Fetches POI suggestions for [query] around [userLocation], then the addresses the home search finds for it.
 */
internal suspend fun FavoritePickerViewModel.reqPoiResults(
    query: String,
    userLocation: ViaLatLng,
): List<SerializableSuggestion> = dependencies.getPoisSuggestionsUseCase().execute(
    query = query,
    currentUserLocation = userLocation
) { result ->
}.orEmpty() + dependencies.getGoogleSuggestionsUseCase().execute(query, AddressType.FAVORITE, userLocation)
