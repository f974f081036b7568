package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import android.location.Address
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.ViaRiderApplication
import via.rider.features.city.CityManager
import via.rider.features.home_search_screen.mapper.SuggestionMapper
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressType
import via.rider.model.SerializableSuggestion
import via.rider.util.AddressUtils

/**
 * Fetches Google location suggestions for a search query.
 */
class GetGoogleSuggestionsUseCase @Inject constructor(
    private val application: ViaRiderApplication,
    private val cityRepository: CityManager,
) {
    /**
     * Retrieves Google location suggestions matching the query.
     *
     * @param query User's search input text
     * @param addressType The address type for the search
     * @param currentUserLocation User location, passed on only for pickup and favorite searches
     * @return Suggestions mapped from the found addresses
     */
    suspend fun execute(
        query: String,
        addressType: AddressType?,
        currentUserLocation: ViaLatLng?,
    ): List<SerializableSuggestion> {
        // An empty query returns without a geocoding search. A query of only spaces is not empty
        // and still triggers a search.
        if (query.isEmpty()) {
            return emptyList()
        }
        // Only pickup and favorite searches pass the user location. A null or any other address
        // type searches without one.
        val location =
            if (addressType == AddressType.PICKUP || addressType == AddressType.FAVORITE) {
                currentUserLocation
            } else {
                null
            }

        val googleSuggestions = searchAddresses(query, addressType, location)
        return SuggestionMapper.fromAddresses(googleSuggestions)
    }

    private suspend fun searchAddresses(
        query: String,
        addressType: AddressType?,
        userLocation: ViaLatLng?,
    ): List<Address> {
        // The coroutine stays suspended until GoogleSuggestionCallback resumes the continuation it
        // holds. City info is read again on every search.
        return suspendCancellableCoroutine { continuation ->
            val cityInfo = cityRepository.getCityInfo()
            AddressUtils.searchGeocodedAddresses(
                application,
                query,
                cityInfo,
                GoogleSuggestionCallback(continuation),
                addressType,
                userLocation,
            )
        }
    }
}
