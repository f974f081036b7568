/*
 * Entered after the camera reaches a picked origin suggestion. It waits for the permitted areas to
 * be updated, and the matching event then opens destination editing.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState

class UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState : IdleState<EditIdleAddressStatePayload>() {
    init {
        addTransition(UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class.java, EditDestinationAddressState::class.java)
    }
}
