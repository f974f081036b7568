package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickShowLineDetailsEvent
import via.rider.statemachine.states.idle.SetOriginState

open class OriginPoiMarkerSelectedState : SetOriginState() {
    init {
        addTransition(ClickDismissPoiSelectionAnimationFinishedEvent::class.java, SetOriginState::class.java)
        addTransition(ClickShowLineDetailsEvent::class.java, OriginPoiPublicTransportWithLineDetailsSelectedState::class.java)
        // The sheet's confirm sets the stop as the pickup: back to the origin's state, the sheet closed.
        addTransition(PoiSelectedEvent::class.java, SetOriginState::class.java)
    }
}
