/*
 * A booking step marked by IPrescheduleStepState. Without OptionalSpinnerStateInterface, its
 * progress views stay View.GONE.
 */
package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

class PrescheduleDetailsState : PrescheduleState<PrescheduleStatePayload>(), IPrescheduleStepState<PrescheduleStatePayload>
