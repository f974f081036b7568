package via.rider.features.timeslots.state

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/**
 * The trip state while the rider picks the time of a ride from the proposals (timeslots drawer);
 * the drawer stays as it is while in it.
 */
class TimeslotsState : ProposalState<ProposalStatePayload>()
