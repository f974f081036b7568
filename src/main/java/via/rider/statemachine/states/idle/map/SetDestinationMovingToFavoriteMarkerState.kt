/*
 * Waits on a marker-click animation during destination setting. It listens for the animation's
 * finished and canceled events, not the map-move ones, and both return to SetDestinationState.
 */
package via.rider.statemachine.states.idle.map

import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface

class SetDestinationMovingToFavoriteMarkerState : SetDestinationState(), MovingToFavoriteMarkerInterface {
    init {
        addTransition(ClickMapMarkerAnimationFinishedEvent::class.java, SetDestinationState::class.java)
        addTransition(ClickMapMarkerAnimationCanceledEvent::class.java, SetDestinationState::class.java)
    }
}
