/*
 * The rider edits the origin here while suggestions, geocoding results and place details arrive as
 * events. The init pairs each event class with the state that follows. A picked suggestion starts
 * a map move. A destination view, whitelist or POI click goes through a permitted-areas update
 * first. Input and server responses re-enter this same class.
 * RequestingOriginAddressAutoCompleteState and RequestingOriginAddressPlaceDetailsState extend it,
 * so they inherit every pairing here and add their own after this init has run.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.OriginGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

open class EditOriginAddressState : IdleState<EditIdleAddressStatePayload>(), EditIdleAddressStateInterface {
    init {
        // A tapped suggestion moves the map first, and the flow reaches the permitted-areas update
        // only when that move ends.
        addTransition(ClickOriginSuggestionEvent::class.java, MapMovingToSelectedOriginAddressSuggestionState::class.java)
        addTransition(ClickDestinationAddressViewEvent::class.java, UpdatePermittedAreasInEditOriginAddressState::class.java)
        addTransition(ClickOriginWhitelistSelectedEvent::class.java, UpdatePermittedAreasInEditOriginAddressState::class.java)
        addTransition(PoiSelectedEvent::class.java, UpdatePermittedAreasInEditOriginAddressState::class.java)
        addTransition(ClickSetOnMapEvent::class.java, SetOnMapOriginState::class.java)
        addTransition(ClickActivityBackButtonEvent::class.java, EditOriginAddressBackPressedState::class.java)
        // These six events lead back to this class, so the new input or server result is shown
        // without leaving origin editing.
        addTransition(ClickClearOriginAddressInputEvent::class.java, EditOriginAddressState::class.java)
        addTransition(ClickSwapOriginAndDestinationEvent::class.java, EditOriginAddressState::class.java)
        addTransition(OriginAddressSuggestionsResponseEvent::class.java, EditOriginAddressState::class.java)
        addTransition(AddressPlaceDetailsResponseEvent::class.java, EditOriginAddressState::class.java)
        addTransition(OriginGeocodeAddressResponseEvent::class.java, EditOriginAddressState::class.java)
        addTransition(ClickManualSelectionOriginListDialogCloseButtonEvent::class.java, EditOriginAddressState::class.java)
    }

    /**
     * The addresses view animates out while the origin is edited, and both Requesting origin
     * subclasses inherit this.
     */
    override val addressesViewVisibility: AnimatedVisibility
        get() = AnimatedVisibility.ANIMATE_GONE
}
