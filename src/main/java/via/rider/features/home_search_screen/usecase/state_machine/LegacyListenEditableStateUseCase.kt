/*
 * Derives which address, pickup or dropoff, is being edited from the trip state machine's stream
 * of event and state pairs. Events are first filtered against four class sets. Then an ordered
 * chain of checks, each combining the event's class with the exact class of the current state,
 * picks PICKUP, DROPOFF, the caller's current focus, or null. Consecutive equal results are
 * merged, so collectors see a value only when it changes.
 */
package via.rider.features.home_search_screen.usecase.state_machine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapLatest
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressType
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.ValidatePrescheduledRideRequestSentEvent
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.statemachine.Event

/**
 * The sets below are only read once the flow from observeAddressType is collected, and the lazy
 * union above is built on first use, so all of them are initialized by then.
 */
class LegacyListenEditableStateUseCase(
    private val stateMachine: TripStateMachine
) {
    /** All event classes this use case reacts to, built lazily on first use. */
    private val allEventClasses: Set<Class<out Event<*>>> by lazy {
        (focusOriginEvents + focusFallbackEvents + swapAndPlaceDetailsEvents + nullResultEvents).toSet()
    }

    // 1) States we can directly map from
    private val editAddressStates = setOf(
        EditDestinationAddressState::class.java,
        EditOriginAddressState::class.java,
    )

    /**
     * States matched here make the result null, unless an earlier branch has already matched the
     * event.
     */
    private val setAddressStates = setOf(
        SetDestinationState::class.java,
        SetOriginState::class.java
    )

    // 2) Swap + Details events
    private val swapAndPlaceDetailsEvents = setOf(
        ClickSwapOriginAndDestinationEvent::class.java,
        AddressPlaceDetailsResponseEvent::class.java,
    )

    // 4) Events that map to null.
    private val nullResultEvents = setOf(
        PickupDropoffBottomStateInitEvent::class.java,
        DestinationIsReadyForProposalEvent::class.java,
        ValidatePrescheduledRideRequestSentEvent::class.java,
    )

    // 5) Events that belong to destination (dropoff).
    private val focusFallbackEvents = setOf(
        ClickOriginSuggestionEvent::class.java,
        ClickDestinationAddressViewEvent::class.java,
        MapMoveFinishedEvent::class.java,
        MapMoveCanceledEvent::class.java,
        ClickMapMarkerAnimationFinishedEvent::class.java,
        ClickSetOriginEvent::class.java,
        PoiSelectedEvent::class.java,
        ClickOriginWhitelistSelectedEvent::class.java,
        ClickClearDestinationAddressInputEvent::class.java,
        UpdatedPermittedAreasInEditOriginAddressEvent::class.java,
        UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class.java,
        LegacyResetDropoffEvent::class.java,
        ClickMapMarkerEvent::class.java,
        ClickManualSelectionDestinationListDialogCloseButtonEvent::class.java,
        ClickActivityBackButtonEvent::class.java,
    )

    // 6) Events that belong to origin (pickup).
    private val focusOriginEvents = setOf(
        ClickDestinationSuggestionEvent::class.java,
        ClickOriginAddressViewEvent::class.java,
        ClickSetDestinationEvent::class.java,
        PoiSelectedEvent::class.java,
        ClickMapMarkerAnimationFinishedEvent::class.java,
        ClickDestinationWhitelistSelectedEvent::class.java,
        ClickClearOriginAddressInputEvent::class.java,
        UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class.java,
        ClickMapMarkerEvent::class.java,
        DestinationGeocodeAddressResponseEvent::class.java,
        ClickManualSelectionOriginListDialogCloseButtonEvent::class.java,
        ClickActivityBackButtonEvent::class.java,
    )

    // Maps each relevant (event, state) pair to the address type being edited
    fun observeAddressType(
        currentFocusProvider: () -> AddressType,

    ): Flow<AddressType?> {
        // Class.isInstance returns false for null, so an event of null never passes this filter.
        // Events outside every set emit nothing at all, rather than null.
        return stateMachine.eventStateFlow.filter { (event, _) ->
            allEventClasses.any { it.isInstance(event) }
        }.mapLatest { (event, state) ->
            logger.debug("LegacyListenEditableStateUseCase ${event?.javaClass} ${state::class.java}")
            // Branch order matters because some events sit in both focus sets: PoiSelectedEvent,
            // ClickMapMarkerEvent, ClickMapMarkerAnimationFinishedEvent and
            // ClickActivityBackButtonEvent. The current state decides between them.
            when {

                // State classes are compared exactly, so a subclass of EditDestinationAddressState
                // does not match here. For example, MapMoveFinishedEvent in
                // EditDestinationAddressState gives DROPOFF, while the same event in
                // EditOriginAddressState falls through to the later branches.
                focusFallbackEvents.any { it.isInstance(event) } && (
                        state::class.java == EditDestinationAddressState::class.java
                        ) -> AddressType.DROPOFF

                // ClickMapMarkerEvent reaches this branch in EditOriginAddressState because the
                // branch above needs EditDestinationAddressState. It therefore gives PICKUP.
                focusOriginEvents.any { it.isInstance(event) } && (
                        state::class.java == EditOriginAddressState::class.java
                        ) -> AddressType.PICKUP

                // Swap and place-details events follow the edit state currently shown
                swapAndPlaceDetailsEvents.any { it.isInstance(event) } && editAddressStates.any {
                    // Uses an exact class match, in the same way as the two branches above.
                    it == state::class.java
                } -> {
                    // For example, ClickSwapOriginAndDestinationEvent while EditOriginAddressState
                    // is shown gives PICKUP.
                    when (state) {
                        is EditDestinationAddressState -> AddressType.DROPOFF
                        is EditOriginAddressState -> AddressType.PICKUP
                        else -> {
                            currentFocusProvider()
                        }
                    }
                }
                // These events and the set-address states map to null
                nullResultEvents.any { it.isInstance(event) } -> null
                // For example, ClickSetOriginEvent in SetOriginState matches neither focus branch,
                // since neither edit state is shown. It ends here with null.
                setAddressStates.any {
                    it == state::class.java
                } -> null

                // Fallback: use current focus
                state !is MapMovingStateInterface -> {
                    // The provider is called again at each evaluation, so its value at that moment
                    // is used, not a captured one.
                    currentFocusProvider()
                }

                else -> null
            }

        }.distinctUntilChanged()
    }

    /**
     * One logger is shared by every instance of the class.
     */
    companion object {
        private val logger = ViaLogger.getLogger(LegacyListenEditableStateUseCase::class.java)
    }
}
