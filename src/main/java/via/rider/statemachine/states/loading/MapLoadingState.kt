/*
 * Holds an IdleStatePayload and adds nothing to BaseRiderTripState; only its class distinguishes
 * it.
 */
package via.rider.statemachine.states.loading

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.BaseRiderTripState

class MapLoadingState : BaseRiderTripState<IdleStatePayload>()
