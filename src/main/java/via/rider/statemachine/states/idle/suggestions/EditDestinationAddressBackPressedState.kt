/*
 * Entered from EditDestinationAddressState on back and keeps the edit payload type. Another back,
 * a finished map move or a canceled one each lead to SetDestinationState. It extends IdleState, so
 * the addresses view shows again rather than staying ANIMATE_GONE.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState

class EditDestinationAddressBackPressedState : IdleState<EditIdleAddressStatePayload>() {
    init {
        addTransition(ClickActivityBackButtonEvent::class.java, SetDestinationState::class.java)
        addTransition(MapMoveFinishedEvent::class.java, SetDestinationState::class.java)
        addTransition(MapMoveCanceledEvent::class.java, SetDestinationState::class.java)
    }
}
