/*
 * Event whose payload is the ValidatePrescheduledRideResponse itself, typed rather than Any.
 */
package via.rider.statemachine.events.proposal

import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.statemachine.Event

class ValidatePreschedulesRideResponseEvent : Event<ValidatePrescheduledRideResponse>()
