/*
 * A marker-animation wait during destination setting whose two outcomes differ. A finished
 * animation opens OriginPoiMarkerSelectedState, while a canceled one drops back to
 * SetDestinationState.
 */
package via.rider.statemachine.states.idle.map

import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface

class SetDestinationMovingToOriginPoiMarkerState : SetDestinationState(), MapMovingToPoiStateInterface {
    init {
        // OriginPoiMarkerSelectedState extends SetOriginState, so a finished animation leaves
        // destination setting for origin setting.
        addTransition(ClickMapMarkerAnimationFinishedEvent::class.java, OriginPoiMarkerSelectedState::class.java)
        addTransition(ClickMapMarkerAnimationCanceledEvent::class.java, SetDestinationState::class.java)
    }
}
