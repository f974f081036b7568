package via.rider.features.home_search_screen.usecase.state_machine

import javax.inject.Inject
import via.rider.model.AddressType
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.statemachine.Event

/** Tells the legacy trip state machine that the rider chose to set a field's place on the map. */
class SearchStateResults @Inject constructor(
    private val tripStateMachine: TripStateMachine,
) {
    fun click(addressType: AddressType) {
        tripStateMachine.dispatch(Event.Builder(ClickSetOnMapEvent::class.java).setPayload(addressType))
    }
}
