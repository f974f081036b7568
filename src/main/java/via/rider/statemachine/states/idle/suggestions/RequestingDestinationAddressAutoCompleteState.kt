/*
 * Destination editing while autocomplete suggestions are awaited. The suggestions response returns
 * to EditDestinationAddressState, and every inherited pairing is kept.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent

class RequestingDestinationAddressAutoCompleteState : EditDestinationAddressState() {
    init {
        addTransition(DestinationAddressSuggestionsResponseEvent::class.java, EditDestinationAddressState::class.java)
    }
}
