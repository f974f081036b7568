/*
 * Event subclass with no members; its payload is typed Any.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

class FlowTrackerNextStepEvent : Event<Any>()
