/*
 * The resting state of origin selection: the origin button shows and is clickable, and confirming
 * the origin moves on to destination setting. Each address view, map control or marker click leads
 * to its own state. Subclasses that wait on a map move, an animation or an update override the two
 * clickable flags to false.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.map.MapMoveStartedEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState

open class SetOriginState : IdleState<IdleStatePayload>() {
    init {
        // Confirming the origin moves on to SetDestinationState, whose back event comes back here.
        addTransition(ClickSetOriginEvent::class.java, SetDestinationState::class.java)
        addTransition(ClickOriginAddressViewEvent::class.java, UpdatePermittedAreasInClickToEditOriginAddressState::class.java)
        addTransition(ClickDestinationAddressViewEvent::class.java, EditDestinationAddressState::class.java)
        // The current-location button starts a map move whose finish or cancel returns here.
        addTransition(ClickIdleCurrentLocationButtonEvent::class.java, SetOriginMovingToCurrentLocationState::class.java)
        addTransition(ClickSetOnMapEvent::class.java, SetOnMapOriginState::class.java)
        addTransition(PoiSelectedEvent::class.java, OriginPoiMarkerSelectedState::class.java)
        addTransition(MapMoveStartedEvent::class.java, SetOriginMapMovingState::class.java)
    }

    /**
     * Open so that moving and pending subclasses can report false. SetOriginState itself keeps
     * both buttons clickable.
     */
    open val setOriginButtonClickable: Boolean
        get() = true

    open val setDestinationButtonClickable: Boolean
        get() = true

    /**
     * Replaces IdleState's GONE, while the destination button keeps IdleState's GONE in this
     * state.
     */
    override val originButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.ANIMATE_VISIBLE
}
