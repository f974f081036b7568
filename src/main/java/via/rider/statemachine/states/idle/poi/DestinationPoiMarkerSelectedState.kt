/*
 * A POI marker selected during destination setting. The end of the dismiss animation returns to
 * SetDestinationState, and showing line details opens the line-details subclass.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickShowLineDetailsEvent
import via.rider.statemachine.states.idle.SetDestinationState

open class DestinationPoiMarkerSelectedState : SetDestinationState() {
    init {
        addTransition(ClickDismissPoiSelectionAnimationFinishedEvent::class.java, SetDestinationState::class.java)
        addTransition(ClickShowLineDetailsEvent::class.java, DestinationPoiPublicTransportWithLineDetailsSelectedState::class.java)
    }
}
