/*
 * A rate-ride dismissed event, taken by RideFeedbackEvents' onRateRideDismissed.
 */
package via.rider.statemachine.events.feedback

import via.statemachine.Event

class OnRateRideDismissedEvent : Event<Any>()
