/*
 * A dialog state that adds no transitions beyond those IdleState registers.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

class IdleEnableLocationServicesDialogState : IdleState<IdleStatePayload>()
