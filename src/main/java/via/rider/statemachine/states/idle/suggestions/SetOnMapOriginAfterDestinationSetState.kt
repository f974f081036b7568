/*
 * A set-on-map origin variant whose confirm click leads to SetDestinationState. It is registered
 * after the parent pairs that click with EditDestinationAddressState.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.states.idle.SetDestinationState

class SetOnMapOriginAfterDestinationSetState : SetOnMapOriginState() {
    init {
        addTransition(ClickSetOriginEvent::class.java, SetDestinationState::class.java)
    }
}
