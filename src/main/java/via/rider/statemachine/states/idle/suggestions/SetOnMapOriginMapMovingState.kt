/*
 * The set-on-map origin screen while the camera moves. It keeps the parent's pairings, including
 * MapMoveStartedEvent re-entering this class. It returns to SetOnMapOriginState when the move
 * finishes or is cancelled.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

class SetOnMapOriginMapMovingState : SetOnMapOriginState(), MapMovingStateInterface {
    init {
        addTransition(MapMoveFinishedEvent::class.java, SetOnMapOriginState::class.java)
        addTransition(MapMoveCanceledEvent::class.java, SetOnMapOriginState::class.java)
    }
}
