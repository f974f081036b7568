/*
 * Toggle wait inside set-on-map origin selection. The response and the error both lead back to
 * SetOnMapOriginState, whose init runs before this one.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState

class RequestingWavToggleInSetOnMapOriginState : SetOnMapOriginState() {
    init {
        addTransition(WavToggleUpdateResponseEvent::class.java, SetOnMapOriginState::class.java)
        addTransition(WavToggleUpdateErrorEvent::class.java, SetOnMapOriginState::class.java)
    }
}
