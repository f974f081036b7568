/*
 * Event type declaring nothing beyond an Any-typed payload.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

class OnPrescheduleMultiLegResetToInitialEvent : Event<Any>()
