/*
 * Origin editing while place details are awaited; their response leads to the camera move. The
 * parent's init pairs that same event with EditOriginAddressState before this one runs.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent

class RequestingOriginAddressPlaceDetailsState : EditOriginAddressState() {
    init {
        addTransition(AddressPlaceDetailsResponseEvent::class.java, MapMovingToSelectedOriginAddressSuggestionState::class.java)
    }
}
