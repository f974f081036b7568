/*
 * Waits for the permitted areas to be updated after a click to edit the origin. The matching event
 * then opens EditOriginAddressState.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState

class UpdatePermittedAreasInClickToEditOriginAddressState : IdleState<IdleStatePayload>() {
    init {
        addTransition(UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class.java, EditOriginAddressState::class.java)
    }
}
