/*
 * A booking step over TimeslotsStatePayload. Its progress views stay View.GONE because it lacks
 * the spinner marker.
 */
package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.TimeslotsStatePayload

class PrescheduleTimeslotsState : PrescheduleState<TimeslotsStatePayload>(), IPrescheduleStepState<TimeslotsStatePayload>
