package via.rider.features.home_search_screen.usecase.state_machine

import javax.inject.Inject
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.statemachine.Event

/** Tells the legacy trip state machine that pickup and dropoff were swapped. */
class LegacySwapUseCase @Inject constructor(
    private val tripStateMachine: TripStateMachine,
) {
    fun swap() {
        tripStateMachine.dispatch(Event.Builder(ClickSwapOriginAndDestinationEvent::class.java))
    }
}
