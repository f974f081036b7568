/*
 * Destination address editing. The addresses view hides while suggestions, whitelist entries, POIs
 * and set-on-map lead to their states, and back goes through
 * EditDestinationAddressBackPressedState. Inputs that only refresh the screen, such as suggestion
 * and geocode responses, clears, swaps and closing the manual list dialog, map back to this same
 * class.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

open class EditDestinationAddressState : IdleState<EditIdleAddressStatePayload>(), EditIdleAddressStateInterface {
    init {
        // A picked suggestion leads to a map-moving state, whereas a whitelist pick goes straight
        // to SetDestinationState.
        addTransition(ClickDestinationSuggestionEvent::class.java, MapMovingToSelectedDestinationAddressSuggestionState::class.java)
        // Here the origin view opens EditOriginAddressState directly, while SetOriginState and
        // SetDestinationState route it through the permitted-areas update state.
        addTransition(ClickOriginAddressViewEvent::class.java, EditOriginAddressState::class.java)
        addTransition(ClickDestinationWhitelistSelectedEvent::class.java, SetDestinationState::class.java)
        addTransition(PoiSelectedEvent::class.java, DestinationPoiMarkerSelectedState::class.java)
        addTransition(ClickSetOnMapEvent::class.java, SetOnMapDestinationState::class.java)
        // Back does not leave at once: the back-pressed state waits for a second back or for the
        // map move to end.
        addTransition(ClickActivityBackButtonEvent::class.java, EditDestinationAddressBackPressedState::class.java)
        // These self-transitions name EditDestinationAddressState itself, so from an instance of a
        // subclass they would lead to this base class, not back to the subclass.
        addTransition(ClickClearDestinationAddressInputEvent::class.java, EditDestinationAddressState::class.java)
        addTransition(ClickSwapOriginAndDestinationEvent::class.java, EditDestinationAddressState::class.java)
        addTransition(DestinationAddressSuggestionsResponseEvent::class.java, EditDestinationAddressState::class.java)
        addTransition(AddressPlaceDetailsResponseEvent::class.java, EditDestinationAddressState::class.java)
        addTransition(DestinationGeocodeAddressResponseEvent::class.java, EditDestinationAddressState::class.java)
        addTransition(ClickManualSelectionDestinationListDialogCloseButtonEvent::class.java, EditDestinationAddressState::class.java)
    }

    /**
     * Hidden with animation while editing. IdleState and the back-pressed state keep
     * ANIMATE_VISIBLE.
     */
    override val addressesViewVisibility: AnimatedVisibility
        get() = AnimatedVisibility.ANIMATE_GONE
}
