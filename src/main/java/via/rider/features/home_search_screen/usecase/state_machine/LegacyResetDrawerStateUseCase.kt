package via.rider.features.home_search_screen.usecase.state_machine

import javax.inject.Inject
import via.rider.features.home_search_screen.model.PickupDropoffBottomStateInitEventPayload
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.statemachine.Event

/**
 * Puts the legacy trip state machine back to the initial pickup/dropoff drawer state. The payload
 * tells the camera where to go afterwards (see AnimateCameraToCurrentLocationDelegate).
 */
class LegacyResetDrawerStateUseCase @Inject constructor(
    private val tripStateMachine: TripStateMachine,
) {
    fun reset(locationToAnimateTo: ViaLatLng?, shouldAnimateToUserLocation: Boolean) {
        tripStateMachine.dispatch(
            Event.Builder(PickupDropoffBottomStateInitEvent::class.java)
                .setPayload(PickupDropoffBottomStateInitEventPayload(locationToAnimateTo, shouldAnimateToUserLocation)),
        )
    }
}
