/*
 * Moves idle states along the transitions each state declares for the address search events. When
 * the target state's payload type is an EditIdleAddressStatePayload and the current payload is not
 * one yet, the idle payload is wrapped. With an edit payload, the clear events empty the matching
 * typed text. The swap event swaps the map selections and the two texts. A state that declares no
 * transition for the event is returned unchanged.
 */
package via.rider.statemachine.eventhandlers

import via.rider.AppComponent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.utils.TypeResolver

/**
 * Handles the address search events of the idle states. The next state is the one the current
 * state declares for the event; entering an address edit state wraps the idle payload into an
 * [EditIdleAddressStatePayload], and the clear and swap events update the typed texts.
 */
@AutoEventHandler(
    events = [
        ClickDestinationAddressViewEvent::class,
        UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class,
        ClickActivityBackButtonEvent::class,
        ClickSetOriginEvent::class,
        ClickClearOriginAddressInputEvent::class,
        ClickClearDestinationAddressInputEvent::class,
        ClickSwapOriginAndDestinationEvent::class,
    ],
)
class SearchEventHandler(stateMachine: StateMachine) : IdleStateEventHandler(stateMachine) {

    /**
     * Every listed event is accepted in any IdleState.
     */
    override fun getHandledStateEventPairs(): List<StateEventPair> =
        getHandledEvents().map { StateEventPair(IdleState::class.java, it) }

    fun onSearchEvent(state: State<*>, event: Event<*>): State<*> {
        // getTransition gives the target state class for this event class; null means the state
        // has no such edge.
        val toState = state.getTransition(event.javaClass) ?: return state
        var payload = state.payload as IdleStatePayload
        // TypeResolver reads the target class's first State type argument. For example, a target
        // on State<EditIdleAddressStatePayload> gets a wrapped payload, while a target on
        // IdleStatePayload keeps the plain one. A payload that is already an edit payload is never
        // wrapped again.
        if (payload !is EditIdleAddressStatePayload &&
            EditIdleAddressStatePayload::class.java.isAssignableFrom(TypeResolver.resolveTypeArgument(toState, State::class.java, 0))
        ) {
            payload = EditIdleAddressStatePayload(payload)
        }
        // The clear and swap events change the texts only with an edit payload; every other event
        // passes through unchanged.
        if (payload is EditIdleAddressStatePayload) {
            when (event) {
                is ClickClearOriginAddressInputEvent -> payload.originAddressInputText = ""
                is ClickClearDestinationAddressInputEvent -> payload.destinationAddressInputText = ""
                is ClickSwapOriginAndDestinationEvent -> {
                    // The map selections are swapped along with the texts, before the state is
                    // rebuilt.
                    AppComponent.getAppComponent().getMapActivityHandler().swapSelections()
                    val originText = payload.originAddressInputText
                    payload.originAddressInputText = payload.destinationAddressInputText
                    payload.destinationAddressInputText = originText
                }
            }
        }
        return buildState(toState, payload)
    }
}
