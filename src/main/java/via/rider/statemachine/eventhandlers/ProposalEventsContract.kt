/*
 * Declares the preschedule proposal handlers an implementation must provide: multi-leg request and
 * reset, the timeslot, timeslot methods, extra passengers and travel reason responses, the
 * validation steps, the flow tracker steps, the cancel, back, book-return and set-timeslots
 * clicks, expiry, and the legacy resets. Each takes the current state and the event and returns
 * the next state. Most events are nullable, so an implementation must cope with being called
 * without one. Only the multi-leg request, the reset to initial, the expiry and the two legacy
 * resets require an event.
 */
package via.rider.statemachine.eventhandlers

import via.rider.statemachine.events.GetCityResponseEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent
import via.rider.statemachine.events.proposal.OnTimeSlotsProposalExpiredEvent
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent
import via.rider.statemachine.events.proposal.ValidatePrescheduledRideRequestSentEvent
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegRequestProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegResetToInitialEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTravelReasonResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent
import via.rider.statemachine.events.proposal.preschedule.error.TravelReasonErrorEvent
import via.statemachine.State

/**
 * The preschedule proposal events the proposal event handler takes, each given the current state and returning the next.
 */
interface ProposalEventsContract {
    fun onPrescheduleMultiLegRequest(state: State<*>, event: OnPrescheduleMultiLegRequestProposalEvent): State<*>

    /**
     * Unlike the other handlers, this one is typed on the city response event, not a preschedule
     * event, and the event may be null.
     */
    fun resendTimeslotRequest(state: State<*>, event: GetCityResponseEvent?): State<*>

    /**
     * Next and previous flow tracker steps are separate handlers, and both accept a null event.
     */
    fun onFlowTrackerNextStep(state: State<*>, event: FlowTrackerNextStepEvent?): State<*>

    /**
     * Validation is split over three handlers: request sent, response, and response processed.
     * Each takes a nullable event.
     */
    fun onValidateResponse(state: State<*>, event: ValidatePreschedulesRideResponseEvent?): State<*>

    fun onValidateRequestSent(state: State<*>, event: ValidatePrescheduledRideRequestSentEvent?): State<*>

    fun onCancelButtonClicked(state: State<*>, event: ClickCancelPrescheduleProposalButtonEvent?): State<*>

    fun onBookReturnClicked(state: State<*>, event: ClickBookReturnEvent?): State<*>

    fun onTimeslotsResponse(state: State<*>, event: PrescheduleTimeslotsResponseEvent?): State<*>

    fun onResetToInitial(state: State<*>, event: OnPrescheduleMultiLegResetToInitialEvent): State<*>

    fun onActivityBackButtonClicked(state: State<*>, event: ClickActivityBackButtonEvent?): State<*>

    /**
     * The legacy reset handlers have exactly the same signatures as those in StateEventHandler. A
     * class implementing both interfaces therefore has one method for each legacy reset.
     */
    fun onLegacyResetPickup(state: State<*>, event: LegacyResetPickupEvent): State<*>

    fun onLegacyResetDropoff(state: State<*>, event: LegacyResetDropoffEvent): State<*>

    fun onFlowTrackerPreviousStep(state: State<*>, event: FlowTrackerPreviousStepEvent?): State<*>

    fun onSetTimeSlotsButtonClick(state: State<*>, event: SetTimeSlotsButtonClickEvent?): State<*>

    /**
     * The travel reason error and the travel reason response are separate handlers, each with a
     * nullable event.
     */
    fun onTravelReasonError(state: State<*>, event: TravelReasonErrorEvent?): State<*>

    fun onTimeSlotsProposalExpired(state: State<*>, event: OnTimeSlotsProposalExpiredEvent): State<*>

    fun onTimeslotsMethodsResponse(state: State<*>, event: PrescheduleTimeslotsMethodsResponseEvent?): State<*>

    fun onExtraPassengersResponse(state: State<*>, event: PrescheduleExtraPassengersResponseEvent?): State<*>

    /**
     * The zoom timer's finish arrives as an event like the user clicks, and may be null.
     */
    fun onZoomTimerFinished(state: State<*>, event: PrescheduleProposalZoomTimerFinishedEvent?): State<*>

    fun onTravelReasonResponse(state: State<*>, event: PrescheduleTravelReasonResponseEvent?): State<*>

    fun onValidateResponseProcessed(state: State<*>, event: ValidatePrescheduledRideResponseProcessedEvent?): State<*>
}
