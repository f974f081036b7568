package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.BaseRiderTripState

/**
 * The states of the proposal flow, from the destination being set to a proposal being booked.
 */
open class ProposalState<P : ProposalStatePayload> : BaseRiderTripState<P>()
