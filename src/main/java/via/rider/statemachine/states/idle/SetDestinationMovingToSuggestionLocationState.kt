/*
 * Held while the map pans to a chosen suggestion during destination setting. A finished move and a
 * canceled move both end in SetDestinationState.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

class SetDestinationMovingToSuggestionLocationState : SetDestinationState(), MapMovingStateInterface {
    init {
        addTransition(MapMoveFinishedEvent::class.java, SetDestinationState::class.java)
        addTransition(MapMoveCanceledEvent::class.java, SetDestinationState::class.java)
    }
}
