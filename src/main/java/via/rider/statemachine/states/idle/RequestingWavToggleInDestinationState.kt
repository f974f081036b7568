/*
 * Waits on a toggle update while the destination is being set. Both the response and the error
 * event return to SetDestinationState, so a failed update also ends the wait.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent

class RequestingWavToggleInDestinationState : SetDestinationState() {
    init {
        addTransition(WavToggleUpdateResponseEvent::class.java, SetDestinationState::class.java)
        addTransition(WavToggleUpdateErrorEvent::class.java, SetDestinationState::class.java)
    }
}
