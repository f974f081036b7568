/*
 * Turns the latest origin and destination selections into a map container that holds a route arc
 * or nothing, recomputing whenever either selection flow emits.
 */
package via.rider.features.map.usecases

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.ui.markers.LocationSelectionMarkers
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

/**
 * Builds the origin/destination arc marker.
 * Shows the arc whenever both origin and destination exist and are not pending approval.
 */
class GetOriginDestinationArcMarkerUseCase @Inject constructor(
    private val bookingMarkerMapper: LocationSelectionMarkers,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
) {

    /**
     * Emits only after both selection flows have produced a first value, then once per change of
     * either; a cleared or pending selection yields an empty container.
     */
    fun observeArcMarkers(): Flow<MapElementsModelsContainer> =
        combine(
            originDestinationUserSelectionRepository.getOriginSelectionFlow(),
            originDestinationUserSelectionRepository.getDestinationSelectionFlow(),
        ) { origin, destination ->
            MapElementsModelsContainer(
                buildList {
                    if (origin != null && !origin.isLocationPendingApproval &&
                        destination != null && !destination.isLocationPendingApproval
                    ) {
                        // The arc is appended through the mapper's extension on the list being
                        // built.
                        with(bookingMarkerMapper) { addRouteArc(origin, destination) }
                    }
                }
            )
        }
}
