/*
 * Origin editing while autocomplete suggestions are awaited. Their response returns to
 * EditOriginAddressState, which is the same pairing the parent registers.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent

class RequestingOriginAddressAutoCompleteState : EditOriginAddressState() {
    init {
        addTransition(OriginAddressSuggestionsResponseEvent::class.java, EditOriginAddressState::class.java)
    }
}
