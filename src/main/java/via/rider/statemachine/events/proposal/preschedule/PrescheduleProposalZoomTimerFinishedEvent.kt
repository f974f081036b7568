/*
 * Event subclass with no members and a payload typed Any.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

class PrescheduleProposalZoomTimerFinishedEvent : Event<Any>()
