/*
 * Merges the origin and destination selection streams into one stream of requests. Each request
 * says whether the user must pick an address by hand inside a resolved polygon, and whether it is
 * for pickup or dropoff. Every emission from either source re-runs an ordered chain of checks on
 * the latest pair, and the first matching branch decides the result. A branch yields a request
 * only if that selection's resolution carries a polygon. The output stays null when a check fails
 * or the polygon is missing.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.infra.logging.ViaLogger
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.rider.viewmodel.mapactivity.entities.LocationResolution
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

class ObserveManualSelectionAddressNeededUseCase @Inject constructor(
    private val originDestinationUserSelectionRepository: OriginDestinationSelectionRepository
) {

    companion object {
        private val LOGGER = ViaLogger.getLogger(ObserveManualSelectionAddressNeededUseCase::class.java)
    }

    private fun buildAddressNeededRequest(
        locationSelection: UserLocationSelection?,
        type: ManualSelectionWhitelistType
    ): ManualAddressResolveRequired? {
        // A branch can match and still produce null here when the resolution has no polygon.
        val polygon = locationSelection?.locationResolution?.resolvedPolygon?.polygon ?: return null
        return ManualAddressResolveRequired(type, polygon)
    }

    /**
     * "In msp" means the resolution is PendingManualAddressSelection; a null selection never
     * counts.
     */
    private fun isInMsp(locationSelection: UserLocationSelection?): Boolean {
        if (locationSelection == null) return false
        return locationSelection.locationResolution is LocationResolution.PendingManualAddressSelection
    }

    private fun isLocationResolved(locationSelection: UserLocationSelection?): Boolean {
        if (locationSelection == null) return false
        return locationSelection.locationResolution is LocationResolution.LocationResolved
    }

    private fun isEitherPending(
        origin: UserLocationSelection?,
        dest: UserLocationSelection?
    ): Boolean {
        return isPendingApproval(origin) || isPendingApproval(dest)
    }

    private fun isPendingApproval(locationSelection: UserLocationSelection?): Boolean {
        return locationSelection != null && locationSelection.isLocationPendingApproval
    }

    private fun isPoi(locationSelection: UserLocationSelection?): Boolean {
        return locationSelection?.locationType == LocationSource.Poi
    }

    private fun isSelectedOnSearchScreen(locationSelection: UserLocationSelection?): Boolean {
        return locationSelection?.source == SelectionOption.SearchScreenSelectedType ||
                locationSelection?.source == SelectionOption.OutOfZoneResult
    }

    fun observe() : Flow<ManualAddressResolveRequired?> {
        return combine(
            originDestinationUserSelectionRepository.getOriginSelectionFlow(),
            originDestinationUserSelectionRepository.getDestinationSelectionFlow()
        ) { origin, dest ->
            val req = when {
                // Any pending approval on either side is checked first, so it suppresses a request
                // even when a later branch would match.
                isEitherPending(origin, dest) -> null
                // The origin branches come before the destination branch, so pickup wins when both
                // sides are pending manual selection. For example, if the origin is pending manual
                // selection and the destination is LocationResolved, a PICKUP request is built
                // from the origin's polygon.
                isInMsp(origin) && isLocationResolved(dest) -> {
                    LOGGER.info("msp resolution required. origin in msp and destination resolved")
                    buildAddressNeededRequest(origin, ManualSelectionWhitelistType.PICKUP)
                }
                // This branch covers an origin still waiting on manual selection whose destination
                // is not resolved yet, provided the origin came from the search screen or an
                // out-of-zone result.
                isInMsp(origin) && isSelectedOnSearchScreen(origin) -> {
                    LOGGER.info("msp resolution required. origin in msp and selected from set on map")
                    buildAddressNeededRequest(origin, ManualSelectionWhitelistType.PICKUP)
                }
                isInMsp(origin) && isPoi(origin) -> {
                    LOGGER.info("msp resolution required. origin is POI, selected in MSP")
                    buildAddressNeededRequest(origin, ManualSelectionWhitelistType.PICKUP)
                }
                // The destination needs only the pending-manual-selection state, with no condition
                // on its source or on the origin.
                isInMsp(dest) -> {
                    LOGGER.info("msp resolution required. destination in msp")
                    buildAddressNeededRequest(dest, ManualSelectionWhitelistType.DROPOFF)
                }
                else -> null
            }
            // The distinct key is only the type, so a new polygon with the same type is not
            // emitted again. Repeated nulls are also dropped, and a change between a request and
            // null does emit.
            req
        // Emit again only when the required whitelist type changes
        }.distinctUntilChangedBy { it?.type }
    }
}
