/*
 * Waits on the marker-click animation during origin setting. The animation's finished and canceled
 * events, not the map-move events, lead back to SetOriginState.
 */
package via.rider.statemachine.states.idle.map

import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface

class SetOriginMovingToFavoriteMarkerState : SetOriginState(), MovingToFavoriteMarkerInterface {
    init {
        addTransition(ClickMapMarkerAnimationFinishedEvent::class.java, SetOriginState::class.java)
        addTransition(ClickMapMarkerAnimationCanceledEvent::class.java, SetOriginState::class.java)
    }

    /**
     * The set buttons report false until the animation ends, as SetOriginMapMovingState does
     * during a drag, and turn true again in SetOriginState.
     */
    override val setOriginButtonClickable: Boolean
        get() = false

    override val setDestinationButtonClickable: Boolean
        get() = false
}
