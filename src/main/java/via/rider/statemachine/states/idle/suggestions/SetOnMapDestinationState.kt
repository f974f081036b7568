/*
 * The rider chooses a destination by moving the map. A confirm click leads to
 * SetOnMapDestinationSelectedState and a back press to destination editing. A current-location
 * click, a POI tap and a map move each lead to their own state. The subclasses
 * SetOnMapDestinationSelectedState and SetOnMapDestinationMapMovingState inherit these pairings
 * and register theirs afterwards.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.map.MapMoveStartedEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.interfaces.SetOnMapInterface

open class SetOnMapDestinationState : IdleState<IdleStatePayload>(), SetOnMapInterface {
    init {
        addTransition(ClickSetDestinationEvent::class.java, SetOnMapDestinationSelectedState::class.java)
        addTransition(ClickActivityBackButtonEvent::class.java, EditDestinationAddressState::class.java)
        addTransition(ClickIdleCurrentLocationButtonEvent::class.java, SetOnMapDestinationMovingToCurrentLocationState::class.java)
        addTransition(PoiSelectedEvent::class.java, DestinationOnMapPoiMarkerSelectedState::class.java)
        // SetOnMapDestinationMapMovingState returns here when the camera move finishes or is
        // cancelled.
        addTransition(MapMoveStartedEvent::class.java, SetOnMapDestinationMapMovingState::class.java)
    }

    /**
     * The set-destination button animates in here, and in each shown subclass, since none of them
     * override it.
     */
    override val destinationButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.ANIMATE_VISIBLE
}
