/*
 * Marked OptionalSpinnerStateInterface, so the progress spinner and its container are View.VISIBLE
 * while in this state.
 */
package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface

class RequestingTravelReasonState : PrescheduleState<PrescheduleStatePayload>(), OptionalSpinnerStateInterface
