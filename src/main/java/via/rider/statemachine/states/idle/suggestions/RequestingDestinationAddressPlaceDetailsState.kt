/*
 * Destination editing while place details of a picked suggestion are awaited. Their response
 * starts the camera move toward that destination.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent

class RequestingDestinationAddressPlaceDetailsState : EditDestinationAddressState() {
    init {
        addTransition(AddressPlaceDetailsResponseEvent::class.java, MapMovingToSelectedDestinationAddressSuggestionState::class.java)
    }
}
