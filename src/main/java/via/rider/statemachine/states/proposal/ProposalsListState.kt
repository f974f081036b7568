/*
 * A proposal state over ProposalStatePayload that adds nothing; only its class distinguishes it.
 */
package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

class ProposalsListState : ProposalState<ProposalStatePayload>()
