/*
 * Event whose payload is one PrescheduledTimeslotsResponse, typed rather than Any.
 */
package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.statemachine.Event

class PrescheduleTimeslotsResponseEvent : Event<PrescheduledTimeslotsResponse>()
