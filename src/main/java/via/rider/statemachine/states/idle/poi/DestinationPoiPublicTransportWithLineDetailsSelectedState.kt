package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.events.map.ClickCloseLineDetailsEvent
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface

class DestinationPoiPublicTransportWithLineDetailsSelectedState : DestinationPoiMarkerSelectedState(), IdlePublicTransportationLineDetailsInterface {
    init {
        addTransition(ClickCloseLineDetailsEvent::class.java, DestinationPoiMarkerSelectedState::class.java)
    }
}
