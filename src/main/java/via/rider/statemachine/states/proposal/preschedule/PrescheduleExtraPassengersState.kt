/*
 * A booking step marked by IPrescheduleStepState. It is not a spinner state, so both progress
 * getters return View.GONE.
 */
package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload

class PrescheduleExtraPassengersState : PrescheduleState<PrescheduleStatePayload>(), IPrescheduleStepState<PrescheduleStatePayload>
