/*
 * Plain Event type whose payload parameter is Any, nothing more.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

class FlowTrackerPreviousStepEvent : Event<Any>()
