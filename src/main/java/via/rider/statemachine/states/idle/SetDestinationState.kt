/*
 * The resting state of destination selection: the destination button shows, and each address view,
 * map control and marker click leads to its own state. Back returns to origin setting. IdleState's
 * toolbar and GPS-off transitions are registered first, since the superclass init runs before this
 * one.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.map.MapMoveStartedEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState

open class SetDestinationState : IdleState<IdleStatePayload>() {
    init {
        // Editing the origin goes through the permitted-areas update state first, not straight to
        // EditOriginAddressState as it does from EditDestinationAddressState.
        addTransition(ClickOriginAddressViewEvent::class.java, UpdatePermittedAreasInClickToEditOriginAddressState::class.java)
        addTransition(ClickDestinationAddressViewEvent::class.java, EditDestinationAddressState::class.java)
        // The current-location button starts a map move whose finish or cancel returns here.
        addTransition(ClickIdleCurrentLocationButtonEvent::class.java, SetDestinationMovingToCurrentLocationState::class.java)
        addTransition(ClickSetOnMapEvent::class.java, SetOnMapDestinationState::class.java)
        addTransition(PoiSelectedEvent::class.java, DestinationPoiMarkerSelectedState::class.java)
        addTransition(ClickRefreshEmailVerificationEvent::class.java, RefreshEmailVerificationSetDestinationState::class.java)
        // Back steps from destination to origin setting, undoing SetOriginState's
        // ClickSetOriginEvent transition.
        addTransition(ClickActivityBackButtonEvent::class.java, SetOriginState::class.java)
        // A map drag enters SetDestinationMapMovingState, whose finished or canceled move comes
        // back here.
        addTransition(MapMoveStartedEvent::class.java, SetDestinationMapMovingState::class.java)
    }

    /**
     * Shown with animation here, where IdleState hides it. SetOriginState shows the origin button
     * instead and leaves this one GONE.
     */
    override val destinationButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.ANIMATE_VISIBLE
}
