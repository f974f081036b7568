/*
 * Over RequestingTimeslotsStatePayload and marked as a spinner state, so both inherited progress
 * getters return View.VISIBLE.
 */
package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface

class RequestingTimeslotsState : PrescheduleState<RequestingTimeslotsStatePayload>(), OptionalSpinnerStateInterface
