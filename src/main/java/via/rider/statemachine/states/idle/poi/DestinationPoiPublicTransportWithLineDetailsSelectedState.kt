/*
 * Line details over a selected destination POI. As a subclass it also keeps the marker state's
 * dismiss and show-details transitions, registered first by the parent's init.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.map.ClickCloseLineDetailsEvent
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface

class DestinationPoiPublicTransportWithLineDetailsSelectedState : DestinationPoiMarkerSelectedState(), IdlePublicTransportationLineDetailsInterface {
    init {
        // Closing the details returns to the parent class's marker state rather than to a
        // timetable.
        addTransition(ClickCloseLineDetailsEvent::class.java, DestinationPoiMarkerSelectedState::class.java)
        // Back on the line details shows the stop's timetable again.
        addTransition(ClickActivityBackButtonEvent::class.java, DestinationPoiPublicTransportWithTimetableSelectedState::class.java)
    }
}
