/*
 * Line details over a selected origin POI. It inherits the marker state's transitions, including
 * its PoiSelectedEvent to SetOriginState, and closing the details returns to
 * OriginPoiMarkerSelectedState.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.map.ClickCloseLineDetailsEvent
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface

class OriginPoiPublicTransportWithLineDetailsSelectedState : OriginPoiMarkerSelectedState(), IdlePublicTransportationLineDetailsInterface {
    init {
        addTransition(ClickCloseLineDetailsEvent::class.java, OriginPoiMarkerSelectedState::class.java)
        // Back on the line details shows the stop's timetable again.
        addTransition(ClickActivityBackButtonEvent::class.java, OriginPoiPublicTransportWithTimetableSelectedState::class.java)
        // Registered after the parent's PoiSelectedEvent mapping to SetOriginState, since the
        // parent's init runs first. This one names OriginPoiMarkerSelectedState, the sheet that
        // confirms the stop.
        addTransition(PoiSelectedEvent::class.java, OriginPoiMarkerSelectedState::class.java)
    }
}
