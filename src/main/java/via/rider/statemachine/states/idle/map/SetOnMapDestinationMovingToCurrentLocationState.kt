/*
 * During set-on-map destination selection, the move to the current location returns on finish or
 * cancel to SetOnMapDestinationState. SetDestinationMovingToCurrentLocationState instead returns
 * to SetDestinationState.
 */
package via.rider.statemachine.states.idle.map

import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

class SetOnMapDestinationMovingToCurrentLocationState : SetOnMapDestinationState(), MapMovingStateInterface {
    init {
        addTransition(MapMoveFinishedEvent::class.java, SetOnMapDestinationState::class.java)
        addTransition(MapMoveCanceledEvent::class.java, SetOnMapDestinationState::class.java)
    }
}
