/*
 * A destination-setting state marked by the refresh interface. The finished-refresh event returns
 * to plain SetDestinationState, whose own transitions are registered first by its init.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface

class RefreshEmailVerificationSetDestinationState : SetDestinationState(), RefreshEmailVerificationStateInterface {
    init {
        addTransition(ClickRefreshEmailVerificationFinishedEvent::class.java, SetDestinationState::class.java)
    }
}
