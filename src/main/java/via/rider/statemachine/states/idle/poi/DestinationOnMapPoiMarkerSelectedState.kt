/*
 * A POI selected during set-on-map destination selection. When the dismiss animation finishes, it
 * returns to SetOnMapDestinationState.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState

open class DestinationOnMapPoiMarkerSelectedState : SetOnMapDestinationState() {
    init {
        addTransition(ClickDismissPoiSelectionAnimationFinishedEvent::class.java, SetOnMapDestinationState::class.java)
    }
}
