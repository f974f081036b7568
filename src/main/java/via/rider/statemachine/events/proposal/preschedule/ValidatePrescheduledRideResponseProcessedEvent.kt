/*
 * Carries a RideProposalContainer, the type PrescheduleStatePayload keeps as selected proposal.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.entity.ride.RideProposalContainer
import via.statemachine.Event

class ValidatePrescheduledRideResponseProcessedEvent : Event<RideProposalContainer>()
