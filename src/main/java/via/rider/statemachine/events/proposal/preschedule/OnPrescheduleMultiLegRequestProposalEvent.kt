/*
 * Event whose payload is a Boolean flag rather than Any.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

class OnPrescheduleMultiLegRequestProposalEvent : Event<Boolean>()
