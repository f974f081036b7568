/*
 * The rider chooses an origin by moving the map. A confirm click opens destination editing and a
 * back press returns to origin editing. A current-location click, a POI tap and a map move each
 * lead to their own state. The subclasses SetOnMapOriginMapMovingState and
 * SetOnMapOriginAfterDestinationSetState inherit these pairings and register theirs afterwards.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.map.MapMoveStartedEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.interfaces.SetOnMapInterface

open class SetOnMapOriginState : IdleState<IdleStatePayload>(), SetOnMapInterface {
    init {
        // Once the origin is confirmed, the flow continues straight to editing the destination.
        addTransition(ClickSetOriginEvent::class.java, EditDestinationAddressState::class.java)
        addTransition(ClickActivityBackButtonEvent::class.java, EditOriginAddressState::class.java)
        addTransition(ClickIdleCurrentLocationButtonEvent::class.java, SetOnMapOriginMovingToCurrentLocationState::class.java)
        addTransition(PoiSelectedEvent::class.java, OriginOnMapPoiMarkerSelectedState::class.java)
        addTransition(MapMoveStartedEvent::class.java, SetOnMapOriginMapMovingState::class.java)
    }

    /**
     * The set-origin button animates in here and in each shown subclass.
     */
    override val originButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.ANIMATE_VISIBLE
}
