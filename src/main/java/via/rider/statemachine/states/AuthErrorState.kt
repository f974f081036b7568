/*
 * Takes any payload, adds no transitions of its own, and keeps the base's false for showing
 * service areas.
 */
package via.rider.statemachine.states

class AuthErrorState : BaseRiderTripState<Any>()
