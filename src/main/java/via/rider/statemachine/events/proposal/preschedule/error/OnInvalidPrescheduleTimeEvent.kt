/*
 * Event subclass with no members; its payload may be anything.
 */
package via.rider.statemachine.events.proposal.preschedule.error

import via.statemachine.Event

class OnInvalidPrescheduleTimeEvent : Event<Any>()
