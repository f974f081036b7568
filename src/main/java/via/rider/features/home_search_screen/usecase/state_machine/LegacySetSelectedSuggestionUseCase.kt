package via.rider.features.home_search_screen.usecase.state_machine

import javax.inject.Inject
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.model.AddressType
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.statemachine.Event

/**
 * Tells the legacy trip state machine that a search suggestion was picked for a field, so it moves
 * the map to it. The payload is the list key of the picked row. [destinationSelected] and
 * [originSelected] are the fields' selections from before this pick.
 */
class LegacySetSelectedSuggestionUseCase @Inject constructor(
    private val tripStateMachine: TripStateMachine,
) {
    fun set(
        addressType: AddressType,
        listItemKey: String,
        destinationSelected: LocationSuggestion?,
        originSelected: LocationSuggestion?,
    ) {
        val eventClass = when {
            addressType.isOriginType() -> ClickOriginSuggestionEvent::class.java
            addressType.isDestinationType() -> ClickDestinationSuggestionEvent::class.java
            else -> return
        }
        // The other field's selection is kept as it is; only the picked field moves.
        tripStateMachine.dispatch(Event.Builder(eventClass).setPayload(listItemKey))
    }
}
