/*
 * A POI selected during set-on-map origin selection. When the dismiss animation finishes, it
 * returns to SetOnMapOriginState.
 */
package via.rider.statemachine.states.idle.poi

import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState

open class OriginOnMapPoiMarkerSelectedState : SetOnMapOriginState() {
    init {
        addTransition(ClickDismissPoiSelectionAnimationFinishedEvent::class.java, SetOnMapOriginState::class.java)
    }
}
