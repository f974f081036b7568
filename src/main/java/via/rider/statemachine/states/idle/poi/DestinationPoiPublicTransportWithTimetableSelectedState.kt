package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface

class DestinationPoiPublicTransportWithTimetableSelectedState : DestinationPoiMarkerSelectedState(), IdlePublicTransportationTimetableInterface {
    init {
        // A departure picked on the timetable opens the stop's sheet, to be confirmed there.
        addTransition(PoiSelectedEvent::class.java, DestinationPoiMarkerSelectedState::class.java)
    }
}
