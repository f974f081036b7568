/*
 * A rate-ride cancelled event, taken by RideFeedbackEvents' onRateRideCancelled.
 */
package via.rider.statemachine.events.feedback

import via.statemachine.Event

class OnRateRideCancelledEvent : Event<Any>()
