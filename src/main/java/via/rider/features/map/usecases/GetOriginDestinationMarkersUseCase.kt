/*
 * Produces origin and destination markers for the map, either as a one-time snapshot or as a flow
 * that follows the trip state machine. The flow maps each state to a screen kind, combines it with
 * both selection flows, and picks which markers to add for that screen. Marker creation itself
 * goes through LocationSelectionMarkers extension functions on the list being built.
 */
package via.rider.features.map.usecases

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import via.rider.features.map.Identifiable
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.ui.markers.LocationSelectionMarkers
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

class GetOriginDestinationMarkersUseCase @Inject constructor(
    private val stateMachine: TripStateMachine,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    private val bookingMarkerMapper: LocationSelectionMarkers,
) {

    /**
     * Snapshot read with no screen or pending-approval check: it returns null unless both
     * selections exist, so origin set with destination null gives null, and both set gives a
     * container with both markers.
     */
    fun buildMarkers(): MapElementsModelsContainer? {
        val origin = originDestinationUserSelectionRepository.getOriginSelection()
        val destination = originDestinationUserSelectionRepository.getDestinationSelection()

        return if (origin == null || destination == null) {
            null
        } else {
            MapElementsModelsContainer(buildList {
                addMarkers(this, origin, destination)
            })
        }
    }

    /**
     * Waits until the screen flow and both selection flows have each emitted once; after that, a
     * change in any of the three rebuilds the container, and equal consecutive containers, judged
     * by their equals, are dropped.
     */
    fun observeMarkers(): Flow<MapElementsModelsContainer> {
        return combine(
            observeScreenChanges(),
            originDestinationUserSelectionRepository.getOriginSelectionFlow(),
            originDestinationUserSelectionRepository.getDestinationSelectionFlow(),
        ) { screenChange, origin, destination ->
            MapElementsModelsContainer(
                buildList {
                    when (screenChange) {
                        // While a point is being set on the map, a selection still pending
                        // approval is left off the map.
                        ScreensForOriginDestMarkersChange.SetOnMapScreen -> {
                            addMarkersIfActive(this, origin, destination)
                        }

                        // Booking and preschedule screens show whichever selections exist, pending
                        // or not.
                        ScreensForOriginDestMarkersChange.BookingFlowScreen,
                        ScreensForOriginDestMarkersChange.PreschedeRideFlowScreen,
                            -> addMarkers(this, origin, destination)

                        ScreensForOriginDestMarkersChange.SearchingForRideToBookScreen -> Unit
                        // Any state outside the mapped ones emits an empty container.
                        null -> Unit
                    }
                }
            )
        }.distinctUntilChanged()
    }

    // Maps trip state machine states to the screens that affect origin/destination markers.
    private fun observeScreenChanges(): Flow<ScreensForOriginDestMarkersChange?> = stateMachine.stateFlow
        .map {
            // Branches are tried in order, so a state that is both a PrescheduleState and a
            // SetOnMapInterface or ProposalState maps to the preschedule screen;
            // distinctUntilChanged below drops repeats, so consecutive states of the same kind do
            // not re-trigger combine.
            when (it) {
                is PrescheduleState<*> -> ScreensForOriginDestMarkersChange.PreschedeRideFlowScreen
                is SetOnMapInterface -> ScreensForOriginDestMarkersChange.SetOnMapScreen
                is ProposalState<*> -> ScreensForOriginDestMarkersChange.BookingFlowScreen
                else -> null
            }
        }.distinctUntilChanged()

    private fun addMarkersIfActive(
        markers: MutableList<Identifiable>, origin: UserLocationSelection?, destination: UserLocationSelection?
    ) {
        if (origin != null && !origin.isLocationPendingApproval) {
            with(bookingMarkerMapper) { markers.addOriginMarker(origin, true) }
        }
        if (destination != null && !destination.isLocationPendingApproval) {
            with(bookingMarkerMapper) { markers.addDestinationMarker(destination, true) }
        }
    }

    private fun addMarkers(markers: MutableList<Identifiable>, origin: UserLocationSelection?, destination: UserLocationSelection?) {
        if (origin != null) {
            with(bookingMarkerMapper) { markers.addOriginMarker(origin, true) }
        }
        if (destination != null) {
            with(bookingMarkerMapper) { markers.addDestinationMarker(destination, true) }
        }
    }

    private enum class ScreensForOriginDestMarkersChange {
        SetOnMapScreen, BookingFlowScreen, PreschedeRideFlowScreen, SearchingForRideToBookScreen
    }
}
