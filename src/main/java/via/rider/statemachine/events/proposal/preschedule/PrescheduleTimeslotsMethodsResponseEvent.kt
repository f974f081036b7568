/*
 * Event typed with PrescheduledTimeslotsMethodsResponse as payload, unlike the Any-typed
 * preschedule events.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.statemachine.Event

class PrescheduleTimeslotsMethodsResponseEvent : Event<PrescheduledTimeslotsMethodsResponse>()
