/*
 * Entered from origin editing on a destination view, whitelist or POI click. Once the permitted
 * areas are updated, the flow moves to destination editing.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState

class UpdatePermittedAreasInEditOriginAddressState : IdleState<EditIdleAddressStatePayload>() {
    init {
        addTransition(UpdatedPermittedAreasInEditOriginAddressEvent::class.java, EditDestinationAddressState::class.java)
    }
}
