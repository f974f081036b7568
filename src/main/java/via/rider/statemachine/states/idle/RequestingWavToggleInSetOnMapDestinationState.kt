/*
 * Toggle wait inside set-on-map destination selection. The response and the error both lead back
 * to SetOnMapDestinationState, whose init registers its transitions before these.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState

class RequestingWavToggleInSetOnMapDestinationState : SetOnMapDestinationState() {
    init {
        addTransition(WavToggleUpdateResponseEvent::class.java, SetOnMapDestinationState::class.java)
        addTransition(WavToggleUpdateErrorEvent::class.java, SetOnMapDestinationState::class.java)
    }
}
