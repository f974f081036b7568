/*
 * Drives the preschedule proposal part of the rider booking state machine. Each handler reads the
 * current state and its payload and returns the next state, usually by rebuilding a state class
 * with a mutated or wrapped payload. Timeslot fetching runs from RequestingTimeslotsMethodsState
 * through RequestingTimeslotsState to PrescheduleTimeslotsState or an error state, using counters
 * on the payload. Validation runs from RequestingValidatePrescheduledRideState to
 * ProcessingValidatePrescheduleRideResponseState and on to the proposals list. The shared
 * TrackingRegistry tracker steps ("LOADER", "SCHEDULE", "PROPOSALS"), a saved previous state and
 * singleton repositories carry flow state between calls.
 */
package via.rider.statemachine.eventhandlers

import via.rider.AppComponent
import via.rider.ViaRiderApplication
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.components.tracking.PrescheduleTrackingHelper
import via.rider.components.tracking.TrackingRegistry
import via.rider.features.booking_flow.usecases.statemachine.migration.BookingFlowMigrationState
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.zoom_button.model.type.ProposalZoomType
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.model.LocationSource
import via.rider.model.MapZoomLevel
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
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
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProcessingValidatePrescheduleRideResponseStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.payload.TimeslotsStatePayload
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.exceptions.IllegalEventInStateException
import via.statemachine.exceptions.IllegalEventPayloadException

/**
 * Lists the event types this handler is annotated with. The StateEventPair list below separately
 * names the state and event combinations it claims.
 */
@AutoEventHandler(events = [
    PrescheduleTimeslotsResponseEvent::class,
    PrescheduleTimeslotsMethodsResponseEvent::class,
    via.rider.statemachine.events.GetCityResponseEvent::class,
    FlowTrackerNextStepEvent::class,
    FlowTrackerPreviousStepEvent::class,
    ValidatePrescheduledRideRequestSentEvent::class,
    ValidatePreschedulesRideResponseEvent::class,
    ValidatePrescheduledRideResponseProcessedEvent::class,
    PrescheduleExtraPassengersResponseEvent::class,
    TravelReasonErrorEvent::class,
    PrescheduleTravelReasonResponseEvent::class,
    ClickCancelPrescheduleProposalButtonEvent::class,
    ClickBookReturnEvent::class,
    ClickActivityBackButtonEvent::class,
    SetTimeSlotsButtonClickEvent::class,
    PrescheduleProposalZoomTimerFinishedEvent::class,
    OnPrescheduleMultiLegRequestProposalEvent::class,
    OnPrescheduleMultiLegResetToInitialEvent::class,
    OnTimeSlotsProposalExpiredEvent::class,
    LegacyResetDropoffEvent::class,
    LegacyResetPickupEvent::class
])
/**
 * Extends IdleStateEventHandler, which supplies buildState, buildEvent, repositoriesContainer and
 * the resetToIdle, resetPickup and resetToDestinationState helpers used below. It is open so that
 * handleTimeslotsMethodsRequest can be overridden.
 */
open class ProposalEventHandler(stateMachine: StateMachine) : IdleStateEventHandler(stateMachine), ProposalEventsContract {
    /**
     * The city response is claimed only in the two timeslot-requesting states, where it triggers a
     * resend. The activity back button is claimed in eight preschedule and migration states. The
     * legacy pickup and dropoff resets are claimed in RequestingValidatePrescheduledRideState and
     * PrescheduleState.
     */
    override fun getHandledStateEventPairs(): List<StateEventPair> =
        listOf(
            StateEventPair(RequestingTimeslotsMethodsState::class.java, via.rider.statemachine.events.GetCityResponseEvent::class.java),
            StateEventPair(RequestingTimeslotsState::class.java, via.rider.statemachine.events.GetCityResponseEvent::class.java),
            StateEventPair(RequestingTimeslotsMethodsState::class.java, via.rider.statemachine.events.activity.ClickActivityBackButtonEvent::class.java),
            StateEventPair(PrescheduleProposalsListState::class.java, via.rider.statemachine.events.activity.ClickActivityBackButtonEvent::class.java),
            StateEventPair(PrescheduleTimeslotsState::class.java, via.rider.statemachine.events.activity.ClickActivityBackButtonEvent::class.java),
            StateEventPair(PrescheduleExtraPassengersState::class.java, via.rider.statemachine.events.activity.ClickActivityBackButtonEvent::class.java),
            StateEventPair(PrescheduleDetailsState::class.java, via.rider.statemachine.events.activity.ClickActivityBackButtonEvent::class.java),
            StateEventPair(RequestingValidatePrescheduledRideState::class.java, via.rider.statemachine.events.activity.ClickActivityBackButtonEvent::class.java),
            StateEventPair(RequestingTravelReasonState::class.java, via.rider.statemachine.events.activity.ClickActivityBackButtonEvent::class.java),
            StateEventPair(BookingFlowMigrationState::class.java, via.rider.statemachine.events.activity.ClickActivityBackButtonEvent::class.java),
            StateEventPair(RequestingValidatePrescheduledRideState::class.java, LegacyResetPickupEvent::class.java),
            StateEventPair(RequestingValidatePrescheduledRideState::class.java, LegacyResetDropoffEvent::class.java),
            StateEventPair(PrescheduleState::class.java, LegacyResetPickupEvent::class.java),
            StateEventPair(PrescheduleState::class.java, LegacyResetDropoffEvent::class.java),
        )

    private val logger = ViaLogger.getLogger(ProposalEventHandler::class.java)

    private val rideScheduleRepository: RideScheduleRepository = RideScheduleRepository.getInstance()
    /**
     * Holds the origin and destination map selections. They are read, seeded and swapped by the
     * validation response, the booking of a return ride and the validation request.
     */
    private val mapViewModel: OriginDestinationSelectionRepository = AppComponent.getAppComponent().getMapActivityHandler()
    /**
     * Queried for the BOARDED ride status before a legacy pickup or dropoff reset.
     */
    private val rideStatusHelper: HeartbeatInfoRepository = AppComponent.getAppComponent().getHeartBeatHandler()

    /**
     * A multi-leg proposal request takes the same path as the set-timeslots button: it clears the
     * saved edit-schedule state and starts validation.
     */
    override fun onPrescheduleMultiLegRequest(state: State<*>, event: OnPrescheduleMultiLegRequestProposalEvent): State<*> =
        requestValidationFromProposal(state)

    /**
     * Sets the request phase back to a "send" phase so the pending request is issued again after
     * the city response arrives. The same payload object is mutated and rebuilt into the same
     * state class. Any other state is returned unchanged.
     */
    override fun resendTimeslotRequest(state: State<*>, event: via.rider.statemachine.events.GetCityResponseEvent?): State<*> {
        return when (state) {
            is RequestingTimeslotsMethodsState -> {
                // The cast throws ClassCastException if a RequestingTimeslotsMethodsState carries
                // another payload type.
                val statePayload = state.statePayload as RequestingTimeslotsMethodsStatePayload
                statePayload.requestPhase = RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_TIMESLOTS_METHODS
                buildState(state.javaClass, statePayload)
            }
            is RequestingTimeslotsState -> {
                val statePayload = state.statePayload as RequestingTimeslotsStatePayload
                statePayload.requestPhase = RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS
                buildState(state.javaClass, statePayload)
            }
            else -> {
                state
            }
        }
    }

    /**
     * Forward navigation is entirely delegated to PrescheduleTrackingHelper, which decides the
     * next step from the tracker and repositories.
     */
    override fun onFlowTrackerNextStep(state: State<*>, @Suppress("UNUSED_PARAMETER") event: FlowTrackerNextStepEvent?): State<*> {
        return PrescheduleTrackingHelper.handleFlowTrackerNextStepEvent(
            state,
            repositoriesContainer,
            stateMachine
        )
    }

    /**
     * Clears the visited mark on the "LOADER" step, which buildRequestingValidateState sets before
     * validation starts.
     */
    override fun onValidateResponse(state: State<*>, event: ValidatePreschedulesRideResponseEvent?): State<*> {
        TrackingRegistry.tracker.removeVisited("LOADER")
        val statePayload = ProposalStateUtils.resolvePayload(state, stateMachine)
        // The event is dereferenced with !!, so a null event throws NullPointerException here. The
        // response is passed both to the constructor and to the setter.
        val processingValidatePrescheduleRideResponseStatePayload = ProcessingValidatePrescheduleRideResponseStatePayload(statePayload, event!!.payload)
            .setValidatePrescheduledRideResponse(event.payload)

        // Map locations are seeded from the proposal only when no destination is selected yet. A
        // missing origin or destination latlng is skipped individually, so one can be set without
        // the other.
        if (mapViewModel.getDestinationSelection() == null) {
            event.payload.proposal?.rideInfo?.origin?.latlng?.let {
                mapViewModel.approveOriginLocation(it, MapZoomLevel.Default, false, LocationSource.NotAvailable)
            }
            event.payload.proposal?.rideInfo?.destination?.latlng?.let {
                mapViewModel.approveDestinationLocation(it, MapZoomLevel.Default, false, LocationSource.NotAvailable)
            }
        }
        // The response is not processed here. The next state does that work and reports back
        // through ValidatePrescheduledRideResponseProcessedEvent.
        return buildState(ProcessingValidatePrescheduleRideResponseState::class.java, processingValidatePrescheduleRideResponseStatePayload)
    }

    /**
     * Entering the requesting state also asks for a map move that frames both origin and
     * destination.
     */
    override fun onValidateRequestSent(state: State<*>, @Suppress("UNUSED_PARAMETER") event: ValidatePrescheduledRideRequestSentEvent?): State<*> {
        return buildState(
            RequestingValidatePrescheduledRideState::class.java,
            ProposalStateUtils.resolvePayload(state, stateMachine)
                .setPendingMapMove(true)
                .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
        )
    }

    /**
     * Step states go back one step at once. Requesting and processing states first cancel
     * outstanding proposal requests, so a late response cannot land after the user has left.
     * Because IPrescheduleStepState is checked first, a state matching it never reaches the cancel
     * branch. All other states are returned unchanged.
     */
    override fun onCancelButtonClicked(state: State<*>, event: ClickCancelPrescheduleProposalButtonEvent?): State<*> {
        return when (state) {
            is IPrescheduleStepState<*> -> {
                onFlowTrackerPreviousStep(state, buildEvent(FlowTrackerPreviousStepEvent::class.java))
            }
            is RequestingTimeslotsMethodsState,
            is RequestingTimeslotsState,
            is RequestingTravelReasonState,
            is RequestingExtraPassengersState,
            is RequestingValidatePrescheduledRideState,
            is ProcessingValidatePrescheduleRideResponseState -> {
                repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()
                onFlowTrackerPreviousStep(state, buildEvent(FlowTrackerPreviousStepEvent::class.java))
            }
            else -> {
                state
            }
        }
    }

    /**
     * Starts a return booking. The passenger step must be confirmed again while the ride details
     * count as confirmed. The scheduled time comes from the event's pickup start and is null when
     * the event or its payload is null.
     */
    override fun onBookReturnClicked(state: State<*>, event: ClickBookReturnEvent?): State<*> {
        val scheduledTime = event?.payload?.pickupStartTimestamp
        val proposalFlowHelper = ProposalFlowHelperRepository.repositoryFor(ViaRiderApplication.getInstance())
        proposalFlowHelper.passengersConfirmed = false
        proposalFlowHelper.rideDetailsConfirmed = true
        proposalFlowHelper.scheduledTime = scheduledTime
        // Swaps origin and destination, and their notes, so the return leg runs the other way.
        resetNotesState()
        getProposalFlowHelper().resetSchedule()
        ProposalStateUtils.initBookingFlowTrackerSteps(repositoriesContainer.featureToggleRepository)
        // Throws ClassCastException when the current state is not a PrescheduleState.
        val prescheduleState = state as PrescheduleState<*>
        val statePayload = prescheduleState.statePayload
        return buildState(
            StartPrescheduleFlowState::class.java,
            StartPrescheduleFlowStatePayload(statePayload, prescheduleState.payload.bookingFlowStepsLoaderMode)
                .apply { setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION) }
        )
    }

    override fun onTimeslotsResponse(state: State<*>, event: PrescheduleTimeslotsResponseEvent?): State<*> {
        // Any state other than RequestingTimeslotsState is rejected with an exception rather than
        // ignored.
        if (state !is RequestingTimeslotsState) {
            throw IllegalEventInStateException(state, event, "PrescheduledTimeslotsResponse response is not expected in this state")
        }
        val payload = state.payload as RequestingTimeslotsStatePayload
        // Marks all requests as sent, so a later city response no longer needs to trigger a
        // resend.
        payload.requestPhase = RequestingTimeslotsStatePayload.RequestPhase.ALL_SENT

        // A single null or empty timeslot method means only one request was made. Its response is
        // stored under a null key and the flow goes straight to the timeslots screen, skipping the
        // counting below. If the event or its payload is null, the !! throws.
        if (payload.supportedTimeslotsMethods.size == 1 && payload.supportedTimeslotsMethods[0].isNullOrEmpty()) {
            return buildState(
                PrescheduleTimeslotsState::class.java,
                TimeslotsStatePayload(
                    ProposalStateUtils.resolvePayload(state, stateMachine),
                    null,
                    payload.bookingTypes
                ).apply { timeslotsResponses?.put(null, event?.payload!!) }
            )
        }

        // Once any error has been counted, further responses are ignored and the state is returned
        // unchanged.
        if (payload.numOfTimeslotsResponseErrors == 0) {
            // Responses are keyed by their timeslot method. A response without one throws
            // IllegalEventPayloadException.
            val responseKey = event?.payload?.timeSlotMethod ?: throw IllegalEventPayloadException(
                event,
                event?.payload,
                "with timeSlotMethod param",
                "without timeSlotMethod param"
            )

            // Example with 3 requests to make: responses arrive with the counter at 0 and then 1,
            // each is stored and the counter becomes 1 and then 2. The third arrives with the
            // counter at 2, and 2+1 == 3, so it is stored and the result is resolved without
            // incrementing. Any response past that point leaves the state unchanged.
            return if (payload.numOfTimeslotsResponses + 1 < payload.numOfTimeslotsRequestsToMake) {
                payload.timeslotsResponses.put(responseKey, event.payload)
                payload.numOfTimeslotsResponses = payload.numOfTimeslotsResponses + 1
                buildState(state.javaClass, payload)
            } else if (payload.numOfTimeslotsResponses + 1 == payload.numOfTimeslotsRequestsToMake) {
                payload.timeslotsResponses.put(responseKey, event.payload)
                resolveTimeslotsResult(payload)
            } else {
                state
            }
        }
        return state
    }

    /**
     * Resets the proposal flow helper before returning to idle, so that no partial proposal data
     * survives.
     */
    override fun onResetToInitial(state: State<*>, event: OnPrescheduleMultiLegResetToInitialEvent): State<*> {
        getProposalFlowHelper().resetFlow()
        return resetToIdle(state)
    }

    /**
     * The activity back button is handled exactly as a cancel click, using a freshly built cancel
     * event.
     */
    override fun onActivityBackButtonClicked(state: State<*>, event: ClickActivityBackButtonEvent?): State<*> {
        return onCancelButtonClicked(state, buildEvent(ClickCancelPrescheduleProposalButtonEvent::class.java))
    }

    override fun onLegacyResetPickup(state: State<*>, event: LegacyResetPickupEvent): State<*> {
        // While the rider has a BOARDED ride, the flow is reset and both edit-address states are
        // removed from history. This stops back navigation from returning to them.
        if (this.rideStatusHelper.hasRideStatus(RideStatus.BOARDED)) {
            getProposalFlowHelper().resetFlow()
            stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
            stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        }
        return resetPickup(state, true)
    }

    override fun onLegacyResetDropoff(state: State<*>, event: LegacyResetDropoffEvent): State<*> {
        if (this.rideStatusHelper.hasRideStatus(RideStatus.BOARDED)) {
            getProposalFlowHelper().resetFlow()
            stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
            stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        }
        // A null payload counts as false.
        return resetToDestinationState(state, event.payload == true)
    }

    override fun onFlowTrackerPreviousStep(state: State<*>, @Suppress("UNUSED_PARAMETER") event: FlowTrackerPreviousStepEvent?): State<*> {
        // The cast requires a ProposalStatePayload. Otherwise it throws ClassCastException.
        val currentPayload = state.payload as ProposalStatePayload
        // Popping removes the saved state, so it is restored at most once.
        val previousState = stateMachine.popSavedPreviousStateByKey(
            "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY"
        ) as ProposalState<*>?

        if (previousState != null) {
            // The restored state takes the current expiry flag, so an expiry that happened after
            // saving is not lost on the way back.
            previousState.payload.setProposalExpired(currentPayload.isProposalExpired)
            return buildState(previousState.javaClass, previousState.payload)
        }
        return PrescheduleTrackingHelper.handleFlowTrackerBackEvent(
            state,
            repositoriesContainer,
            stateMachine
        )
    }

    /**
     * Before validation starts, the saved edit-schedule state is dropped so that a later back
     * press cannot restore it.
     */
    override fun onSetTimeSlotsButtonClick(state: State<*>, event: SetTimeSlotsButtonClickEvent?): State<*> {
        return requestValidationFromProposal(state)
    }

    override fun onTravelReasonError(state: State<*>, @Suppress("UNUSED_PARAMETER") event: TravelReasonErrorEvent?): State<*> {
        // With tracking disabled, a travel-reason error moves the flow forward past the step. With
        // tracking enabled, it moves back one step.
        return if (!TrackingRegistry.tracker.isTrackingEnabled()) {
            onFlowTrackerNextStep(state, FlowTrackerNextStepEvent())
        } else {
            onFlowTrackerPreviousStep(state, FlowTrackerPreviousStepEvent())
        }
    }

    /**
     * Marks the proposal expired on the existing payload and rebuilds the same state class. A
     * state that is not a PrescheduleState throws ClassCastException.
     */
    override fun onTimeSlotsProposalExpired(state: State<*>, @Suppress("UNUSED_PARAMETER") event: OnTimeSlotsProposalExpiredEvent): State<*> {
        val prescheduleState = state as PrescheduleState<*>
        val payload = prescheduleState.payload as PrescheduleStatePayload
        payload.setProposalExpired(true)
        return stateMachine.buildState(State.builder(prescheduleState.javaClass).setPayload(payload))
    }

    /**
     * Saves the supported timeslot methods, the booking types and the "book_ride" origin into the
     * PreschedulingTimeslotsRepository singleton. Later steps, including
     * buildRequestingValidateState, read the selected method from that singleton.
     */
    override fun onTimeslotsMethodsResponse(state: State<*>, event: PrescheduleTimeslotsMethodsResponseEvent?): State<*> {
        return if (state is RequestingTimeslotsMethodsState) {
            val bookingTypes = event?.payload?.bookingTypes
            val prescheduleTimeslotsHelper = PreschedulingTimeslotsRepository.getInstance()
            prescheduleTimeslotsHelper.setSupportedTimeslotMethods(event?.payload?.supportedTimeslotsMethods)
            prescheduleTimeslotsHelper.setBookingTypes(event?.payload?.bookingTypes)
            prescheduleTimeslotsHelper.setOrigin("book_ride")

            // Only a non-rebook request whose booking types include IMMEDIATE takes the immediate
            // path through handleTimeslotsMethodsRequest. Null or empty booking types, or a
            // rebook, start the full preschedule flow instead.
            if (bookingTypes != null && bookingTypes.isNotEmpty() && BookingTypeEnum.IMMEDIATE in bookingTypes && !state.payload.isRebook) {
                handleTimeslotsMethodsRequest(state)
            } else {
                buildState(
                    StartPrescheduleFlowState::class.java,
                    StartPrescheduleFlowStatePayload(
                        state.statePayload,
                        (state.payload as RequestingTimeslotsMethodsStatePayload).bookingFlowStepsLoaderMode
                    )
                )
            }
        } else {
            // The response is ignored in any state other than RequestingTimeslotsMethodsState.
            state
        }
    }

    /**
     * Moves to the extra-passengers step with the payload unchanged.
     */
    override fun onExtraPassengersResponse(state: State<*>, @Suppress("UNUSED_PARAMETER") event: PrescheduleExtraPassengersResponseEvent?): State<*> {
        val payload = (state as PrescheduleState<*>).payload as PrescheduleStatePayload
        return buildState(PrescheduleExtraPassengersState::class.java, payload)
    }

    /**
     * Stops the zoom timer and requests a map move that frames origin and destination, by mutating
     * the payload in place and rebuilding the same state class.
     */
    override fun onZoomTimerFinished(state: State<*>, @Suppress("UNUSED_PARAMETER") event: PrescheduleProposalZoomTimerFinishedEvent?): State<*> {
        logger.debug("handlePrescheduleProposalZoomTimerFinishedEvent")
        val prescheduleState = state as PrescheduleState<*>
        val payload = prescheduleState.payload as PrescheduleStatePayload
        return stateMachine.buildState(
            State.builder(state.javaClass)
                .setPayload(
                    payload
                        .setStartZoomChangeTimer(false)
                        .setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
                )
        )
    }

    /**
     * A travel-reason response only advances from RequestingTravelReasonState to the details step.
     * Any other state stays as it is.
     */
    override fun onTravelReasonResponse(state: State<*>, @Suppress("UNUSED_PARAMETER") event: PrescheduleTravelReasonResponseEvent?): State<*> {
        if (state is RequestingTravelReasonState) {
            val payload = (state as PrescheduleState<*>).payload as PrescheduleStatePayload
            return buildState(PrescheduleDetailsState::class.java, payload)
        }
        return state
    }

    private fun requestValidationFromProposal(state: State<*>): State<*> {
        stateMachine.removeSavedPreviousStateByKey(
            "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY"
        )
        // The cast throws ClassCastException when the state payload is not a ProposalStatePayload.
        return buildRequestingValidateState(state.statePayload as ProposalStatePayload)
    }

    private fun buildRequestingValidateState(
        prescheduleStatePayload: ProposalStatePayload
    ): State<*> {
        // Marks "LOADER" as visited while validation runs. onValidateResponse removes the mark
        // again.
        TrackingRegistry.tracker.markVisited("LOADER")

        mapViewModel.getOriginSelection()
        mapViewModel.getDestinationSelection()

        // The validation payload combines the current proposal payload, the saved ride schedule
        // and the timeslot method selected in the singleton repository.
        return buildState(
            RequestingValidatePrescheduledRideState::class.java,
            RequestingValidatePrescheduledRideStatePayload(
                prescheduleStatePayload,
                repositoriesContainer.rideScheduleRepository.rideSchedule,
                PreschedulingTimeslotsRepository.getInstance().getSelectedTimeslotMethod()
            )
        )
    }

    /**
     * The helper is created on first use from the entry point factory and then reused for the
     * lifetime of this handler.
     */
    fun getProposalFlowHelper(): ProposalFlowHelperRepository {
        return proposalFlowHelperLazy.value
    }

    private val proposalFlowHelperLazy: Lazy<ProposalFlowHelperRepository> = lazy {
        ProposalFlowHelperEntryPoint.factory.repositoryFor(
            ViaRiderApplication.getInstance()
        )
    }

    /**
     * Turns the collected responses into either the timeslots screen or the error state.
     */
    private fun resolveTimeslotsResult(payload: RequestingTimeslotsStatePayload): PrescheduleState<*> {
        // Built up front and returned when the number of stored responses differs from the number
        // of requests to make.
        val timeslotsErrorState = buildState(PrescheduleTimeslotsErrorState::class.java) as PrescheduleState<*>
        // Responses are stored by method key, so two responses for the same method overwrite each
        // other and leave the map smaller than the request count. That mismatch leads to the error
        // state.
        if (payload.numOfTimeslotsRequestsToMake == payload.timeslotsResponses.size) {
            // Counts the responses that have no timeslot opening timestamps.
            val timeslotsErrorsCounter = payload.timeslotsResponses.filter {
                ListUtils.isEmpty(it.value.timeslotOpeningTs)
            }.size
            // Example with 2 requests: if both responses have empty opening timestamps the error
            // state is chosen. If at least one has timestamps, all responses go to the timeslots
            // screen.
            return if (payload.timeslotsResponses.size == timeslotsErrorsCounter) {
                buildState(PrescheduleTimeslotsErrorState::class.java) as PrescheduleState<*>
            } else {
                buildState(
                    PrescheduleTimeslotsState::class.java,
                    TimeslotsStatePayload(
                        payload,
                        payload.timeslotsResponses,
                        payload.bookingTypes
                    )
                ) as PrescheduleState<*>
            }
        } else {
            return timeslotsErrorState
        }
    }

    /**
     * Used for immediate bookings. It removes the "SCHEDULE" step, and if only one step then
     * remains it also removes "PROPOSALS" and marks it visited.
     */
    open fun handleTimeslotsMethodsRequest(state: RequestingTimeslotsMethodsState): State<*> {
        val tracker = TrackingRegistry.tracker
        // The current step is read before the steps are edited, because the branch below depends
        // on where the user was.
        val currentStepBeforeChange = TrackingRegistry.tracker.getCurrentStep()
        tracker.removeStep("SCHEDULE")
        if (tracker.getStepCount() == 1) {
            tracker.removeStep("PROPOSALS")
            tracker.markVisited("PROPOSALS")
        }

        // Stores a one-time schedule when none is saved yet
        if (!RideScheduleRepository.getInstance().hasRideSchedule()) {
            // "SCHEDULE" is marked visited only together with saving the default one-time
            // schedule.
            tracker.markVisited("SCHEDULE")
            val rideSchedule = RideSchedule().apply { this.recurringSeriesType = RecurringType.OT }
            RideScheduleRepository.getInstance().save(rideSchedule)
        }

        // If the tracker was on a step other than "PROPOSALS", the loader mark is cleared and the
        // preschedule flow restarts. When there is no current step, or it is "PROPOSALS",
        // validation is requested directly.
        return if (currentStepBeforeChange != null && currentStepBeforeChange != "PROPOSALS") {
            tracker.removeVisited("LOADER")

            buildState(
                StartPrescheduleFlowState::class.java,
                StartPrescheduleFlowStatePayload(state.statePayload, state.payload.bookingFlowStepsLoaderMode)
            )
        } else {
            buildRequestingValidateState(state.statePayload)
        }
    }

    /**
     * After the response is processed, the proposal timer and the zoom timer are started and a map
     * move framing origin and destination is requested. The selected proposal container is then
     * stored, and is null when the event is null. The state cast throws for anything that is not a
     * PrescheduleState.
     */
    override fun onValidateResponseProcessed(state: State<*>, event: ValidatePrescheduledRideResponseProcessedEvent?): State<*> {
        val payload = (state as PrescheduleState<*>).payload as PrescheduleStatePayload
        payload
            .setIsStartProposalTimer(true)
            .setStartZoomChangeTimer(true)
            .setPendingMapMove(true)
            .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
        payload.setSelectedProposalContainer(event?.payload)
        return buildState(PrescheduleProposalsListState::class.java, payload)
    }

    private fun resetNotesState() {
        // Swaps the origin and destination map selections for the return trip.
        mapViewModel.swapSelections()
        val notesHandler = AppComponent.getAppComponent().getNotesRepository()
        // Pickup notes are held in a local first, because setting the pickup notes overwrites them
        // before the dropoff notes are set.
        val pickupNotes = notesHandler.getPickupNotes()
        notesHandler.setPickupNotes(notesHandler.getDropoffNotes())
        notesHandler.setDropoffNotes(pickupNotes)
    }
}
