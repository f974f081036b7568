/*
 * Turns a destination that is ready for a ride proposal into the next booking-flow state, and
 * handles the back, reset, rebook, persona, payment and flow-tracker events raised around the
 * proposal screens. Payloads come from resolvePayload, which reuses a proposal payload, converts
 * an idle one or falls back to history. Before a state is built, the ordered step names are
 * written into the shared TrackingRegistry singleton. resolveLoaderMode then reads that registry,
 * so it only gives a meaningful skeleton after the steps are set. Feature toggles and flags on
 * ProposalFlowHelperRepository decide which branch runs.
 */
package via.rider.statemachine.eventhandlers

import android.util.Log

import java.util.Arrays

import via.rider.ViaRiderApplication
import via.rider.components.tracking.PrescheduleTrackingHelper
import via.rider.components.tracking.TrackingRegistry
import via.rider.features.booking_flow.usecases.BookingFlowEntryPoint
import via.rider.features.booking_flow.usecases.statemachine.migration.BookingFlowMigrationState
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.timeslots.di.TimeslotMethodsRepositoryProvider
import via.rider.features.timeslots.state.TimeslotsState
import via.rider.features.zoom_button.model.type.ProposalZoomType
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.events.proposal.OnMultiLegResetToInitialEvent
import via.rider.statemachine.events.proposal.RebookExpiredPreschdeuledProposalEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.PublicTransportTimeTableSelectionPayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * Each event class listed here has a matching on… override further down in this class.
 */
@AutoEventHandler(events = [
    DestinationIsReadyForProposalEvent::class,
    RebookExpiredPreschdeuledProposalEvent::class,
    ClickActivityBackButtonEvent::class,
    PaymentMethodClickedEvent::class,
    ProfileSwitcherClickedEvent::class,
    ChangePersonaRequestSent::class,
    ChangePersonaErrorEvent::class,
    PersonaChangeResponseEvent::class,
    OnMultiLegResetToInitialEvent::class,

    FlowTrackerPreviousStepEvent::class,

    LegacyResetDropoffEvent::class,
    LegacyResetPickupEvent::class,
])
/**
 * Builds new states through buildState and reads repositoriesContainer, both reached through
 * IdleStateEventHandler. Persona and payment events are forwarded to a short-lived
 * ProposalStateEventHandler.
 */
class ProposalEventHandler2(stateMachine: StateMachine) :
    IdleStateEventHandler(stateMachine), StateEventHandler {

    companion object {
        @JvmStatic
        fun resolvePayload(state: State<*>, stateMachine: StateMachine): ProposalStatePayload {
            // The check passes only when the state is a ProposalState and its declared payload
            // type is ProposalStatePayload or a supertype of it. That is what makes the cast on
            // the next line hold. The reused payload has its rebook flag cleared, so a caller that
            // wants a rebook, such as onRebookExpiredPrescheduledProposal, must set the flag again
            // afterwards.
            return if (ProposalState::class.java.isAssignableFrom(state.javaClass)
                && state.payload != null && state.payloadClassType.isAssignableFrom(
                    ProposalStatePayload::class.java
                )
            ) {
                //if the payload is from a prior proposal state, reuse the same payload
                (state.payload as ProposalStatePayload).setIsRebook(false)
            } else if (state.payload is IdleStatePayload) {
                // An idle payload is wrapped into a new proposal payload that keeps its core
                // payload and its proposal deeplink.
                ProposalStatePayload((state.payload as IdleStatePayload).corePayload)
                    .setProposalDeeplink((state.payload as IdleStatePayload).proposalDeeplink)
            } else {
                // For any other state, the payload of a ProposalsListState still in history is
                // reused; if there is none, an empty CorePayload is wrapped.
                stateMachine.getStateInHistoryByClassType(ProposalsListState::class.java)?.payload
                    ?: ProposalStatePayload(CorePayload())
            }
        }

        /**
         * Writes the tracker steps in a fixed order: DETAILS, EXTRA_PASSENGERS, SCHEDULE, then
         * PROPOSALS. PROPOSALS is added in every case. Example: notes enabled, extra passengers
         * allowed, scheduleReadyFlow true, passengers not confirmed, booking types [TODAY_NOW]
         * gives [DETAILS, PROPOSALS].
         */
        fun initBookingFlowTrackerSteps(
            localFeatureToggleRepository: LocalFeatureToggleRepository
        ) {
            val applicationContext = ViaRiderApplication.getInstance().applicationContext
            val proposalFlowHelper =
                ProposalFlowHelperEntryPoint.repositoryFor(applicationContext)
            val steps = mutableListOf<String>()
            if (localFeatureToggleRepository.isPickupAndDropoffNotesEnabled
                || localFeatureToggleRepository.isShowTravelReasonPopup
            ) {
                steps.add("DETAILS")
            }
            if (localFeatureToggleRepository.isAddExtraPassengerStepAllowed
                && !proposalFlowHelper.scheduleReadyFlow.value
            ) {
                steps.add("EXTRA_PASSENGERS")
            }
            // Reads the current value of the booking-types holder once; SCHEDULE is added only if
            // TODAY_NOW is absent at this moment.
            val futureValue: List<BookingTypeEnum> =
                TimeslotMethodsRepositoryProvider.getInstance().getBookingTypes().value
            if (!proposalFlowHelper.passengersConfirmed
                && !futureValue.contains(BookingTypeEnum.TODAY_NOW)
            ) {
                steps.add("SCHEDULE")
            }
            steps.add("PROPOSALS")
            TrackingRegistry.getInstance().setSteps(steps)
        }
    }

    /**
     * Prefers the next visited step over the next step. Any other name, including null, falls back
     * to PROPOSAL_SPINNER. Call it only after setSteps, or the result reflects an earlier flow.
     */
    private fun resolveLoaderMode(): BookingFlowStepsLoaderMode {
        val trackerState = TrackingRegistry.getInstance()
        val next = trackerState.getNextVisitedStep() ?: trackerState.getNextStep()
        return when (next) {
            "DETAILS" -> BookingFlowStepsLoaderMode.DETAILS_SKELETON
            "EXTRA_PASSENGERS" -> BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON
            "SCHEDULE" -> BookingFlowStepsLoaderMode.SCHEDULE_SKELETON
            "LOADER" -> BookingFlowStepsLoaderMode.LOADER_SKELETON
            else -> BookingFlowStepsLoaderMode.PROPOSAL_SPINNER
        }
    }

    /**
     * Created on first use and kept for the handler's lifetime. The two tracker-initialising
     * functions fetch their own instance from the entry point instead of using this one.
     */
    private val proposalFlowHelperLazy : ProposalFlowHelperRepository by lazy {
        createProposalFlowHelper() };

    private fun getProposalFlowHelper() : ProposalFlowHelperRepository {
        return proposalFlowHelperLazy }

    private fun createProposalFlowHelper(): ProposalFlowHelperRepository {
        val applicationContext = ViaRiderApplication.getInstance().applicationContext
        return ProposalFlowHelperEntryPoint.repositoryFor(applicationContext)
    }

    // Sets the on-demand tracker steps; returns whether the extra passengers step is shown
    private fun initOnDemandBookingFlowTracker(
        localFeatureToggleRepository: LocalFeatureToggleRepository
    ): Boolean {
        val applicationContext = ViaRiderApplication.getInstance().applicationContext
        val proposalFlowHelper =
            ProposalFlowHelperEntryPoint.repositoryFor(applicationContext)
        val isExtraPassengersStepNeeded = localFeatureToggleRepository.isAddExtraPassengerStepAllowed
            && !proposalFlowHelper.scheduleReadyFlow.value
        val isDetailsStepNeeded = localFeatureToggleRepository.isPickupAndDropoffNotesEnabled
            || localFeatureToggleRepository.isShowTravelReasonPopup
        // With neither step needed, the tracker is cleared and false is returned early. SCHEDULE
        // is then not added, even when passengers are unconfirmed.
        if (!isExtraPassengersStepNeeded && !isDetailsStepNeeded) {
            TrackingRegistry.getInstance().setSteps(emptyList())
            return isExtraPassengersStepNeeded
        }
        val steps = mutableListOf<String>()
        if (isDetailsStepNeeded) {
            steps.add("DETAILS")
        }
        if (isExtraPassengersStepNeeded) {
            steps.add("EXTRA_PASSENGERS")
        }
        steps.add("PROPOSALS")
        Log.d(
            "BookingFlowTracker",
            "initOnDemandBookingFlowTracker: steps = ${steps.joinToString()}}"
        )
        TrackingRegistry.getInstance().setSteps(steps)
        // SCHEDULE goes in through addStep after setSteps, so it lands in the registry rather than
        // in the local list. Example: notes on, extra passengers allowed, schedule not ready,
        // passengers unconfirmed: setSteps([DETAILS, EXTRA_PASSENGERS, PROPOSALS]), then
        // addStep(SCHEDULE), and the function returns true.
        if (!proposalFlowHelper.passengersConfirmed) {
            TrackingRegistry.getInstance().addStep("SCHEDULE")
        }
        return isExtraPassengersStepNeeded
    }

    /**
     * Branch order decides the outcome. The migration entry point wins first, then blocking of
     * on-demand booking, then the on-demand path. Within the on-demand path, a rebook or a missing
     * details step goes to extra passengers or validation; otherwise the preschedule start is
     * used.
     */
    override fun onDestinationReadyForProposal(
        state: State<*>,
        event: DestinationIsReadyForProposalEvent
    ): State<*> {
        var newState = state
        val payloadFromEvent = event.payload

        // Only a payload of the validate-prescheduled type marks a rebook; a null payload or any
        // other type gives false.
        val isRebook = if (event.payload != null) {
            event.payload is RequestingValidatePrescheduledRideStatePayload
        } else {
            false
        }

        // On a rebook, the validation payload carried by the event is itself used as the proposal
        // payload. The current state is not consulted.
        val bookingFlowPayload: ProposalStatePayload = if (isRebook) {
            event.payload as RequestingValidatePrescheduledRideStatePayload
        } else {
             resolvePayload(newState, stateMachine)
        }

        // Set before any branching, so the map move and origin-destination zoom apply to whichever
        // payload each branch builds from.
        bookingFlowPayload.setPendingMapMove(true)
            .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)

        //update the core payload
        if (stateMachine.isStateInstanceOf(IdleState::class.java) && !isRebook) {
            // The cast relies on the IdleState check above. A rebook keeps the core payload that
            // came with the event.
            val payload = stateMachine.getState().getStatePayload() as IdleStatePayload
            bookingFlowPayload.setCorePayload(payload.corePayload)
        }

        // Only a timetable-selection payload carries a station arrival timestamp to copy.
        if (payloadFromEvent is PublicTransportTimeTableSelectionPayload) {
            bookingFlowPayload.setStationArrivalTimestamp(payloadFromEvent.stationArrivalTimestamp)
        }

        // When this entry point is enabled, every later toggle check is skipped and the tracker is
        // reduced to one step.
        if (BookingFlowEntryPoint.getInstance().isEnabled()) {
            // The booking flow drawer holds the other steps; the tracker's one step left is the proposals.
            TrackingRegistry.getInstance().setSteps(listOf("PROPOSALS"))
            val type: Class<out PrescheduleState<*>?> = BookingFlowMigrationState::class.java
            val payload = PrescheduleStatePayload(bookingFlowPayload)
            return buildState(type, payload)
        }

        // When on-demand booking is blocked, the preschedule flow starts only if the schedule is
        // not ready, passengers are not confirmed and this is not a rebook. Otherwise it goes
        // straight to TimeslotsState.
        if (repositoriesContainer.featureToggleRepository.shouldBlockOnDemandBooking()) {
            if (!getProposalFlowHelper().scheduleReadyFlow.value
                && !getProposalFlowHelper().passengersConfirmed
                && !isRebook) {
                // booking flow tracker
                initBookingFlowTrackerSteps(repositoriesContainer.featureToggleRepository)

                val prescheduleStatePayload = PrescheduleStatePayload(bookingFlowPayload)
                // With prescheduling V3, the loader mode comes from the tracker steps that were
                // just initialised; the older path always uses the proposal spinner.
                if (repositoriesContainer.featureToggleRepository.isPreschedulingV3Enabled) {
                    val requestingTimeslotsMethodsPayload = RequestingTimeslotsMethodsStatePayload(
                        prescheduleStatePayload,
                        true,
                        resolveLoaderMode()
                    )
                    requestingTimeslotsMethodsPayload.setPendingMapMove(true)
                    return buildState(
                        RequestingTimeslotsMethodsState::class.java,
                        requestingTimeslotsMethodsPayload
                    )
                } else {
                    val startPrescheduleFlowStatePayload = StartPrescheduleFlowStatePayload(
                        prescheduleStatePayload,
                        BookingFlowStepsLoaderMode.PROPOSAL_SPINNER
                    )
                    startPrescheduleFlowStatePayload.setPendingMapMove(true)
                    return buildState(
                        StartPrescheduleFlowState::class.java,
                        startPrescheduleFlowStatePayload
                    )
                }
            }
            else {
                //update the core payload
                getProposalFlowHelper().setCorePayload(bookingFlowPayload.corePayload)
                // Marks the schedule as proposed exactly when this is a rebook.
                getProposalFlowHelper().setScheduleProposed(isRebook)
                return buildState(TimeslotsState::class.java, bookingFlowPayload)
            }
        }

        // Despite its name, this holds whether the extra passengers step is needed, and the call
        // also rewrites the tracker steps.
        val isOnDemandBookingFlowEnabled = initOnDemandBookingFlowTracker(repositoriesContainer.featureToggleRepository)

        // Taken when no details step is needed, because both the notes and the travel-reason
        // toggles are off, or on any rebook. A rebook always ends in validation, even when the
        // extra passengers step is needed.
        if ((!repositoriesContainer.featureToggleRepository.isPickupAndDropoffNotesEnabled
                    && !repositoriesContainer.featureToggleRepository.isShowTravelReasonPopup)
                || isRebook) {

            if (isOnDemandBookingFlowEnabled && !isRebook) {
                bookingFlowPayload.setBookingFlowStepsLoaderMode(resolveLoaderMode())
                return buildState(RequestingExtraPassengersState::class.java, bookingFlowPayload)
            } else {
                // Validation is built from the repositories' current ride schedule and selected
                // timeslot method.
                return buildState(
                    RequestingValidatePrescheduledRideState::class.java,
                    RequestingValidatePrescheduledRideStatePayload(
                        bookingFlowPayload,
                        repositoriesContainer.rideScheduleRepository.rideSchedule,
                        repositoriesContainer.getPreschedulingTimeslotsRepository().selectedTimeslotMethod
                    )
                )
            }
        }

        // Reached only when a details step is needed and this is not a rebook. The loader mode is
        // set on the inner proposal payload, while the map move is set on the preschedule wrapper.
        val payload = PrescheduleStatePayload(bookingFlowPayload)
        bookingFlowPayload.setBookingFlowStepsLoaderMode(BookingFlowStepsLoaderMode.LOADER_SKELETON)
        payload.setPendingMapMove(true)
        return buildState(StartPrescheduleFlowState::class.java, payload)
    }

    /**
     * Reuses the pickup reset, but targets SetDestinationState as the state to return to.
     */
    override fun onMultiLegResetToInitial(
        state: State<*>,
        event: OnMultiLegResetToInitialEvent
    ): State<*> {
        return resetPickup(state, targetStateClass = SetDestinationState::class.java)
    }

    /**
     * Only a TimeslotsState is restored to the address-setting step. Any other state, including
     * ProposalsListState, is returned unchanged.
     */
    override fun onClickActivityBackButton(state: State<*>, event: ClickActivityBackButtonEvent): State<*> {
        return if (state is TimeslotsState) {
            restoreSetAddressBeforeProposal(state as TimeslotsState)
        } else state
    }

    override fun onLegacyResetPickup(
        state: State<*>,
        event: LegacyResetPickupEvent
    ): State<*> {
        return resetPickup(state, false)
    }

    override fun onLegacyResetDropoff(
        state: State<*>,
        event: LegacyResetDropoffEvent
    ): State<*> {
        // A null or false payload both pass false; only an explicit true passes true.
        return resetToDestinationState(state, event.payload == true)
    }

    override fun onRebookExpiredPrescheduledProposal(
        state: State<*>,
        event: RebookExpiredPreschdeuledProposalEvent
    ): State<*> {
        // resolvePayload clears the rebook flag, so it is set here afterwards. The handler goes
        // straight to validation with the current schedule and timeslot method.
        val payload = resolvePayload(state, stateMachine).setIsRebook(true)

        return buildState(
            RequestingValidatePrescheduledRideState::class.java,
            RequestingValidatePrescheduledRideStatePayload(
                payload,
                repositoriesContainer.rideScheduleRepository.rideSchedule,
                repositoriesContainer.getPreschedulingTimeslotsRepository().selectedTimeslotMethod
            )
        )
    }

    override fun onProfileSwitcherClicked(
        state: State<*>,
        event: ProfileSwitcherClickedEvent
    ): State<*> {
        // Each call builds a fresh ProposalStateEventHandler around the resolved payload and
        // delegates to it; nothing is kept between events. The three handlers below and the
        // payment handler follow the same pattern.
        return ProposalStateEventHandler(
            stateMachine,
            state,
            resolvePayload(state, stateMachine)
        ).handleProfileSwitcherClicked(event)
    }

    override fun onChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*> {
        return ProposalStateEventHandler(
            stateMachine,
            state,
            resolvePayload(state, stateMachine)
        ).handleChangePersonaError(event)
    }

    override fun onChangePersonaRequestSent(
        state: State<*>,
        event: ChangePersonaRequestSent
    ): State<*> {
        return ProposalStateEventHandler(
            stateMachine,
            state,
            resolvePayload(state, stateMachine)
        ).handleChangePersonaRequestSent(event)
    }

    override fun onFlowTrackerPreviousStep(
        state: State<*>,
        event: FlowTrackerPreviousStepEvent?
    ): State<*> {
        // Back navigation inside the flow tracker is handed to the tracking helper together with
        // the repositories and the state machine.
        return PrescheduleTrackingHelper.handleFlowTrackerBackEvent(
            state,
            repositoriesContainer,
            stateMachine
        )
    }

    override fun onPersonaChangeResponse(
        state: State<*>,
        event: PersonaChangeResponseEvent
    ): State<*> {
        return ProposalStateEventHandler(
            stateMachine,
            state,
            resolvePayload(state, stateMachine)
        ).handlePersonaChangeResponse(event)
    }

    override fun onPaymentMethodClicked(
        state: State<*>,
        event: PaymentMethodClickedEvent
    ): State<*> {
        return ProposalStateEventHandler(
            stateMachine,
            state,
            resolvePayload(state, stateMachine)
        ).handlePaymentMethodClicked(event)
    }

    /**
     * Arrays.asList gives a fixed-size list, so adding to or removing from the result throws
     * UnsupportedOperationException. ProposalState pairs cover the persona, payment and legacy
     * reset events. TimeslotsState pairs cover back and the legacy resets.
     */
    override fun getHandledStateEventPairs(): MutableList<StateEventPair> {
        return Arrays.asList(
            StateEventPair(ProposalState::class.java, PaymentMethodClickedEvent::class.java),
            StateEventPair(ProposalState::class.java, ProfileSwitcherClickedEvent::class.java),
            StateEventPair(ProposalState::class.java, ChangePersonaRequestSent::class.java),
            StateEventPair(ProposalState::class.java, ChangePersonaErrorEvent::class.java),
            StateEventPair(ProposalState::class.java, PersonaChangeResponseEvent::class.java),
            StateEventPair(ProposalsListState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(TimeslotsState::class.java, ClickActivityBackButtonEvent::class.java),

            StateEventPair(ProposalState::class.java, LegacyResetPickupEvent::class.java),
            StateEventPair(ProposalState::class.java, LegacyResetDropoffEvent::class.java),

            StateEventPair(TimeslotsState::class.java, LegacyResetPickupEvent::class.java),
            StateEventPair(TimeslotsState::class.java, LegacyResetDropoffEvent::class.java)
        )
    }
}
