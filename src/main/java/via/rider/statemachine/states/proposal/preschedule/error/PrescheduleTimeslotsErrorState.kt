/*
 * Reached from any preschedule state on OnInvalidPrescheduleTimeEvent, including itself. Its
 * progress views are View.GONE.
 */
package via.rider.statemachine.states.proposal.preschedule.error

import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState

class PrescheduleTimeslotsErrorState : PrescheduleState<PrescheduleStatePayload>()
