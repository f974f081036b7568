package via.rider.statemachine.eventhandlers

import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent
import via.statemachine.State

/**
 * The ride feedback and auth error events, each given the current state and returning the next.
 */
interface RideFeedbackEvents {
    fun onAuthError(lastState: State<*>, event: AuthErrorEvent?): State<*>

    fun onRateRideDismissed(fromState: State<*>, event: OnRateRideDismissedEvent?): State<*>

    fun onRateRideCancelled(fromState: State<*>, event: OnRateRideCancelledEvent?): State<*>

    fun onRateRideSubmitted(fromState: State<*>, event: OnRateRideSubmittedEvent?): State<*>
}
