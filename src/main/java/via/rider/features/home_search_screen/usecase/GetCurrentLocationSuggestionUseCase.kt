/*
 * Builds a suggestion for the rider's current position. It takes coordinates from the caller, the
 * device location or the current city's center, and can drop positions outside the permitted zone.
 * It then reverse-geocodes them through the address repository and maps the answer into a
 * LocationSuggestion. The private zone check runs twice: once as an optional gate, and once to set
 * the out-of-zone flag on the suggestion. The mapped suggestion is passed to the data source's
 * save before it is returned.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import via.rider.features.city.CityManager
import via.rider.features.home_search_screen.mapper.CurrentLocationSuggestionMapper
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.home_search_screen.repo.AddressLookupRepository
import via.rider.features.home_search_screen.usecase.data_sources.CurrentLocationSuggestionDataSource
import via.rider.features.service_area.usecase.IsRoutePermittedUseCase
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.location.toViaLatLng
import via.rider.frontend.response.geocode.address_of_location.AddressToGeocodeMapper
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.logging.ViaLogger
import via.rider.util.ViaLocationProvider

class GetCurrentLocationSuggestionUseCase @Inject constructor(
    private val googleAddressesRepository: AddressLookupRepository,
    private val locationProvider: ViaLocationProvider,
    private val isRoutePermittedUseCase: IsRoutePermittedUseCase,
    private val cityManager: CityManager,
    private val currentLocationSuggestionDataSource: CurrentLocationSuggestionDataSource
) {
    private val logger = ViaLogger.getLogger(this::class.java)

    /**
     * With no selected origin, only the single location is checked; otherwise the route from the
     * origin to the location is checked. Either answer is negated, so true means not permitted.
     */
    private suspend fun isCurrentLocationOutOfZone(
        originSelectedLatLng: ViaLatLng?,
        userLocationCoordinates: ViaLatLng?,
    ): Boolean {
        val hasCurrentLocationOutOfZone = if (originSelectedLatLng == null) {
            !isRoutePermittedUseCase.isLocationPermitted(userLocationCoordinates)
        } else {
            !isRoutePermittedUseCase.isRoutePermitted(
                originSelectedLatLng,
                userLocationCoordinates,
            )
        }

        return hasCurrentLocationOutOfZone
    }

    suspend operator fun invoke(
        userLocation: ViaLatLng? = null,
        originSelectedLatLng: ViaLatLng? = null,
        blockOutOfZoneResult: Boolean = true
    ): LocationSuggestion? {
        // Any failure is logged and yields null rather than propagating; cancellation is rethrown.
        try {
            // Despite its name, this holds the city center coordinates, or null when there is no
            // current city or center. It serves both as the fallback and for the equality check
            // below.
            val isCityCenter = cityManager.getCurrentCity()?.cityCenter

            // Falls back to the city center when no location is available
            val userLocationCoordinates =
                userLocation ?: locationProvider.getLocation()?.toViaLatLng() ?: isCityCenter ?: return null

            // When false, out-of-zone locations still produce a suggestion, flagged by the second
            // check below.
            if (blockOutOfZoneResult) {
                val hasCurrentLocationOutOfZone = isCurrentLocationOutOfZone(
                    originSelectedLatLng,
                    userLocationCoordinates
                )

                if (hasCurrentLocationOutOfZone) return null
            }

            // The query joins latitude and longitude with a comma, e.g. 32.1 and 34.8 become
            // "32.1,34.8".
            val googleAddressOfLocation = googleAddressesRepository.fetchAddressOfLocation(
                "${userLocationCoordinates.lat},${userLocationCoordinates.lng}"
            )

            // A null repository answer makes invoke return null directly; mapping errors are
            // logged here and also yield null, before the outer handler sees them.
            val addressOfLocation = try {
                AddressToGeocodeMapper
                    .mapToGoogleGeocodeResponse(
                        googleAddressOfLocation ?: return null
                    )
            } catch (e: Exception) {
                ExceptionHandlerWrapper.getInstance()
                    .logException(e)
                return null
            }

            // Exact equality, so this is true only when the city-center fallback was used or the
            // coordinates match it exactly.
            val currentLocationIsCityCenter = userLocationCoordinates == isCityCenter

            // Computed again so the suggestion carries the flag when blocking is off; with
            // blocking on, an out-of-zone location has already returned null above.
            val hasCurrentLocationOutOfZone = isCurrentLocationOutOfZone(
                originSelectedLatLng,
                userLocationCoordinates
            )

            return CurrentLocationSuggestionMapper
                .toCurrentLocationSuggestion(
                    addressOfLocation,
                    userLocationCoordinates,
                    currentLocationIsCityCenter,
                    hasCurrentLocationOutOfZone
                ).also {
                    // Every early null return skips this save, leaving the data source unchanged.
                    currentLocationSuggestionDataSource.save(it)
                }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not swallowed by the generic catch below.
            throw e
        } catch (e: Exception) {
            ExceptionHandlerWrapper.getInstance()
                .logException(e)
            return null
        }
    }
}
