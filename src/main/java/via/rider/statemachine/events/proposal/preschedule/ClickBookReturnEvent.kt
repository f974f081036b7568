/*
 * Event carrying a PrescheduledRecurringRideResponse as payload instead of Any.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.statemachine.Event

class ClickBookReturnEvent : Event<PrescheduledRecurringRideResponse>()
