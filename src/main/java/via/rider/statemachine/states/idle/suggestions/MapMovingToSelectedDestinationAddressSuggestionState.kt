/*
 * The camera move toward a picked destination suggestion. Whether the move finishes or is
 * cancelled, it leads to SetDestinationState, so an interrupted move is handled like a completed
 * one.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

class MapMovingToSelectedDestinationAddressSuggestionState : IdleState<EditIdleAddressStatePayload>(), MapMovingStateInterface {
    init {
        addTransition(MapMoveFinishedEvent::class.java, SetDestinationState::class.java)
        addTransition(MapMoveCanceledEvent::class.java, SetDestinationState::class.java)
    }
}
