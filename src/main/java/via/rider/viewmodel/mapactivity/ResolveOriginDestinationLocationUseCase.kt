package via.rider.viewmodel.mapactivity

import javax.inject.Inject

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase
import via.rider.viewmodel.mapactivity.entities.LocationResolution
import via.rider.viewmodel.mapactivity.entities.PolygonResolution
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * Resolves the zone of each new origin and destination location whose resolution is still unknown: the service
 * polygon it lies in, and whether it is in zone alone and together with the other location. A location in a manual
 * whitelist selection polygon stays pending until the rider picks a point of that polygon.
 */
class ResolveOriginDestinationLocationUseCase @Inject constructor(
    private val originDestinationUserSelectionRepository: OriginDestinationSelectionRepository,
    private val getPolygonByLocationUseCase: GetPolygonByLocationUseCase,
) {

    suspend fun resolve() {
        combine(
            originDestinationUserSelectionRepository.getOriginSelectionFlow().distinctUntilChangedBy { it?.latLng to it?.locationResolution },
            originDestinationUserSelectionRepository.getDestinationSelectionFlow().distinctUntilChangedBy { it?.latLng to it?.locationResolution },
        ) { origin, destination -> origin to destination }
            .collect { (origin, destination) ->
                if (origin != null && origin.locationResolution == null) {
                    originDestinationUserSelectionRepository.setOriginResolution(origin.latLng, resolutionOf(origin, destination))
                }
                if (destination != null && destination.locationResolution == null) {
                    originDestinationUserSelectionRepository.setDestinationResolution(destination.latLng, resolutionOf(destination, origin))
                }
            }
    }

    private fun resolutionOf(selection: UserLocationSelection, other: UserLocationSelection?): LocationResolution {
        val polygon = getPolygonByLocationUseCase.findPolygon(selection.latLng.polygonStyleLatLng, false)
        val isInZoneAlone = polygon != null
        val isInZone = isInZoneAlone &&
            (other == null || getPolygonByLocationUseCase.findPolygon(other.latLng.polygonStyleLatLng, false) != null)
        return if (polygon != null && polygon.isManualWhitelistSelection) {
            LocationResolution.PendingManualAddressSelection(isInZone, isInZoneAlone, PolygonResolution.ResolvedManualSelectionPolygon(polygon))
        } else {
            LocationResolution.LocationResolved(isInZone, isInZoneAlone, PolygonResolution.ResolvedPolygon(polygon))
        }
    }
}
