/*
 * Held while the map pans to a chosen suggestion during origin setting. A finished move and a
 * canceled move both return to SetOriginState.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.states.interfaces.MapMovingStateInterface

class SetOriginMovingToSuggestionLocationState : SetOriginState(), MapMovingStateInterface {
    init {
        addTransition(MapMoveFinishedEvent::class.java, SetOriginState::class.java)
        addTransition(MapMoveCanceledEvent::class.java, SetOriginState::class.java)
    }

    /**
     * Both set buttons report false until the move ends, as in SetOriginMapMovingState and the
     * other origin moving states shown.
     */
    override val setOriginButtonClickable: Boolean
        get() = false

    override val setDestinationButtonClickable: Boolean
        get() = false
}
