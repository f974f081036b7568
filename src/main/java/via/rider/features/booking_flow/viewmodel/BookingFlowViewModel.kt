/*
 * Runs a multi-step booking flow: startBookingFlow stores an entrypoint, and bookingStepFlow turns
 * it into a loading step, a failure step or the ride-details, passengers and schedule steps in
 * list order. When the index passes the last step, it shows combined proposal search content.
 * stepIndex is the shared cursor: the step observer resets it to 0, onNextStepClicked moves it
 * forward and onBackClick moves it back. Back from the first step leaves the flow. UI callbacks
 * from the passenger counters and the schedule pickers go to the three selection delegates. A
 * reset subscription started at construction clears those delegates on reset events and on
 * sub-service changes.
 */
package via.rider.features.booking_flow.viewmodel

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.ViaRiderApplication
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.trip.PassengerTypeNumberEventAction
import via.rider.analytics.logs.trip.SchedulerImpressionAnalyticsEvent
import via.rider.analytics.logs.trip.prescheduling.PreschedulerAnalyticsContext
import via.rider.features.booking_flow.entities.BookingRideDetails
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.entities.StepProgress
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.booking_flow.repository.BookingTimingIntent
import via.rider.features.booking_flow.ui.schedule.RecurringScheduleCallbacks
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.BookingFlowMigrationUseCase
import via.rider.features.booking_flow.usecases.BookingFlowStep
import via.rider.features.booking_flow.usecases.BookingFlowUseCase
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.booking_flow.usecases.BookingStepType
import via.rider.features.booking_flow.usecases.RecurringDay
import via.rider.features.booking_flow.usecases.RideDetailsSelectDelegate
import via.rider.features.booking_flow.usecases.getSelectedTimeslot
import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.deeplinks.repository.DeeplinkTime
import via.rider.features.extra_passengers.analytics.PassengerCountChangedSource
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.features.passengers_and_luggage.ui.CounterSelectionChange
import via.rider.features.passengers_and_luggage.ui.PassengerCountListener
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.passengers_and_luggage.usecase.RefreshPassengerDefaultsUseCase
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.infra.R
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.analytics.states.prescheduling.SchedulerOpenAnalyticsSource
import hinwech.neumunster.R as LoadingR
import java.util.Date

/**
 * Implements the passenger-counter and recurring-schedule callback interfaces, so those widgets
 * report straight to this ViewModel. The ViewModel owns the step cursor and the current
 * entrypoint, while each selection's state lives in its delegate.
 */
@Suppress("TooManyFunctions")
@HiltViewModel
class BookingFlowViewModel @Inject constructor(
    internal val app: ViaRiderApplication,
    internal val bookingFlowUseCase: BookingFlowUseCase,
    internal val rideDetailsSelectDelegate: RideDetailsSelectDelegate,
    internal val passengerSelectDelegate: PassengerAndLuggageSelectionDelegate,
    internal val refreshPassengerDefaultsUseCase: RefreshPassengerDefaultsUseCase,
    internal val scheduleRideDelegate: BookingScheduleRideSelectViewModelDelegate,
    internal val bookingFlowMigrationUseCase: BookingFlowMigrationUseCase,
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository,
    private val subServiceRepository: SubServiceRepository,
    internal val deeplinkRepository: DeeplinkRepository,
    private val bookingFlowSessionRepository: BookingFlowSessionRepository,
) : ViewModel(),
    PassengerCountListener,
    RecurringScheduleCallbacks {
    /**
     * Holds null until the delegate's flow first emits. WhileSubscribed stops the upstream when no
     * collector remains, but the last value stays cached in the state. Later consumers call
     * getOrNull on each value, so null and failed values both count as "no ride details".
     */
    internal val bookingStepsState = rideDetailsSelectDelegate.observeRideDetails().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)
    internal val passengerDetailsState = passengerSelectDelegate.getSelectionState()
    internal val scheduleRideState = scheduleRideDelegate.getScheduleState()

    /**
     * Starts at -1 and becomes 0 only when a step list is observed. A back click at -1 gives
     * (-2).coerceAtLeast(0) = 0, which differs from the old value, so that click does not abort
     * the flow.
     */
    private val stepIndex = MutableStateFlow(-1)

    /**
     * Null means no flow has been started yet, and the step flow then shows loading. Each
     * assignment from startBookingFlow restarts the whole step chain through flatMapLatest.
     */
    private val entrypointState = MutableStateFlow<InitBookingFlowItem?>(null)

    /**
     * Cold and not shared: each collector runs its own chain. That includes the step-list request
     * and the delegate initialisation.
     */
    val bookingStepFlow: Flow<BookingStep> = observeBookingStep()

    /**
     * Built with no replay and no extra buffer. An emit therefore waits until every current
     * subscriber has taken the value, and returns at once if there are none.
     */
    private val entrypointEvents = MutableSharedFlow<BookingFlowEntrypoint>()

    val entrypointFlow: Flow<BookingFlowEntrypoint> = entrypointEvents

    private val bookingFlowCompletedEvents = MutableSharedFlow<BookingFlowEntrypoint>()

    /** The entrypoint of a single requested step once that step is complete (its state migrated). */
    val bookingFlowCompletedFlow: Flow<BookingFlowEntrypoint> = bookingFlowCompletedEvents

    /**
     * The reset subscription lives as long as viewModelScope, so it is active before any booking
     * flow starts.
     */
    init {
        resetBookingFlowDataWhenNeeded()
    }

    /**
     * Maps the current entrypoint for analytics: HomeScreen gives HomeScreen and ProposalsFooter
     * gives Proposal. Any other entrypoint, or none yet, falls back to Booking.
     */
    private fun resolveAccessFromScreen(): AccessFromScreenEnum =
        when (entrypointState.value?.bookingFlowEntrypoint) {
            BookingFlowEntrypoint.HomeScreen -> AccessFromScreenEnum.HomeScreen
            BookingFlowEntrypoint.ProposalsFooter -> AccessFromScreenEnum.Proposal
            else -> AccessFromScreenEnum.Booking
        }

    /**
     * Only the first step of each kind is initialised. The inits are launched in viewModelScope
     * rather than awaited, so this returns before they finish. The observers that follow start
     * from whatever state each delegate holds at that moment. A later restart of flatMapLatest
     * does not cancel those launches.
     */
    private suspend fun loadStepsInitialState(
        availableBookingSteps: List<BookingFlowStep>,
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        deeplinkTime: DeeplinkTime?,
    ) {
        logger.debug("loadStepsInitialState: $availableBookingSteps")
        availableBookingSteps
            .filterIsInstance<BookingFlowStep.Details>()
            .firstOrNull()
            ?.let { viewModelScope.launch { rideDetailsSelectDelegate.initStep(it) } }

        // An existing passenger selection is kept: the passenger step is initialised only while
        // its delegate has no state.
        if (passengerSelectDelegate.currentState == null) {
            availableBookingSteps
                .filterIsInstance<BookingFlowStep.ExtraPassengers>()
                .firstOrNull()
                ?.let {
                    viewModelScope.launch { passengerSelectDelegate.initStep(it) }
                }
        }

        // A schedule that is already selected is kept when the flow starts over
        val bookingSteps = availableBookingSteps.takeUnless {
            // When this holds, takeUnless yields null and the safe-call chain below skips the
            // schedule init. Other entrypoints, such as HomeScreen, initialise the schedule again
            // even when one is already selected.
            scheduleRideDelegate.currentScheduleRide() != null && bookingFlowEntrypoint == BookingFlowEntrypoint.BookingFlowStarted
        }

        // Only the schedule step receives the deeplink time; the other steps ignore it.
        bookingSteps?.filterIsInstance<BookingFlowStep.ScheduleRide>()
            ?.firstOrNull()
            ?.let { viewModelScope.launch { scheduleRideDelegate.initStep(it, deeplinkTime) } }
    }

    /**
     * flatMapLatest cancels the previous inner flow whenever a new entrypoint item arrives, so
     * only the latest start drives the UI.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun observeBookingStep(): Flow<BookingStep> {
        return entrypointState.flatMapLatest { initBookingFlowItem ->
            if (initBookingFlowItem == null) {
                return@flatMapLatest observeLoadingStep()
            }
            // Any exception from the step-list request is turned into a single failure step
            // instead of ending the flow. Delegate initialisation and index observation are then
            // skipped.
            val bookingSteps = try {
                bookingFlowUseCase.getAvailableBookingSteps(
                    bookingFlowEntrypoint = initBookingFlowItem.bookingFlowEntrypoint,
                    requestedBookingStepType = initBookingFlowItem.requestedBookingStepType,
                )
            } catch (e: Exception) {
                return@flatMapLatest observeStepsFailure(stepsResultFailure = e)
            }
            // Runs before index observation starts, so the delegate inits are already launched
            // when step 0 is first shown.
            loadStepsInitialState(
                bookingSteps,
                bookingFlowEntrypoint = initBookingFlowItem.bookingFlowEntrypoint,
                deeplinkTime = initBookingFlowItem.deeplinkTime,
            )
            observeBookingStepsByStepIndex(
                bookingSteps = bookingSteps,
                initBookingFlowItem.bookingFlowEntrypoint,
            )
        }
    }

    private fun observeBookingStepRideDetails(stepProgress: StepProgress): Flow<BookingStep> =
        bookingStepsState.map { bookingStepRideDetailsFor(it, stepProgress) }

    /**
     * Resets the shared cursor to 0 for each new step list, even if a previous flow had advanced
     * it. StepProgress is built from the current index and the list size. Example: for [Details,
     * ExtraPassengers, ScheduleRide], index 1 shows passengers with progress (1, 3).
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private suspend fun observeBookingStepsByStepIndex(
        bookingSteps: List<BookingFlowStep>,
        bookingFlowEntrypoint: BookingFlowEntrypoint,
    ): Flow<BookingStep> {
        stepIndex.emit(0)
        // Any index at or past the list size makes getOrNull return null and falls to the else
        // branch. In the three-step example, index 3 ends the flow. onBackClick keeps the index
        // from going negative.
        return stepIndex.flatMapLatest { index ->
            val stepProgress = StepProgress(index, bookingSteps.size)
            // A single requested step ends by migrating its state and reporting its completion; the
            // full flow ends by reporting its entrypoint and showing the proposal search content. The
            // shared flows have no replay, so an event reaches only collectors subscribed at that moment.
            when (bookingSteps.getOrNull(index)) {
                is BookingFlowStep.Details -> observeBookingStepRideDetails(stepProgress)
                is BookingFlowStep.ExtraPassengers -> observePassengersDetails(stepProgress)
                is BookingFlowStep.ScheduleRide -> observeScheduleRideDetails(stepProgress)
                is BookingFlowStep.SingleStepComplete -> flow { emitBookingStepByIndex(this@BookingFlowViewModel, bookingSteps, bookingFlowEntrypoint, index) }
                else -> {
                    // Runs each time the index lands past the last step, so going back and then
                    // forward again reports the entrypoint again. This emit suspends until current
                    // collectors take it, and only then is the proposal content flow returned.
                    entrypointEvents.emit(bookingFlowEntrypoint)
                    observeProposalSearchContent()
                }
            }
        }
    }

    /**
     * An APIError with a non-empty message shows that message. Every other exception, and an API
     * error with an empty message, shows the generic server error string. The result is a
     * one-value flow.
     */
    private fun observeStepsFailure(stepsResultFailure: Exception): Flow<BookingStep.FailureStep> {
        val defaultProgress = BookingStepFactory.defaultStepProgress()
        val errorMessage = (stepsResultFailure as? APIError)?.message?.takeIf { it.isNotEmpty() }
            ?: app.getString(R.string.error_server)
        return flowOf(
            BookingStep.FailureStep(
                progress = defaultProgress,
                titleRes = R.string.app_name,
                errorMessage = errorMessage,
            ),
        )
    }

    /**
     * A one-value flow shown while no entrypoint has been set.
     */
    private fun observeLoadingStep(): Flow<BookingStep> {
        val step = BookingStep.LoadingStep(LoadingR.string.loading)
        return flowOf(step)
    }

    /**
     * Each new passenger selection state is turned into a passengers step that carries the given
     * progress.
     */
    private fun observePassengersDetails(stepProgress: StepProgress): Flow<BookingStep> =
        passengerDetailsState.map { passengersDetailsStep(it, stepProgress) }

    /**
     * combine emits only after each of the three sources has emitted at least once, then again on
     * any change. A null or failed state becomes a null field in the content rather than blocking
     * it.
     */
    private fun observeProposalSearchContent(): Flow<BookingStep.ProposalSearchContent> {
        val rideDetailsState = bookingStepsState.map { it?.getOrNull() }
        val passengerState = passengerDetailsState.map { it?.getOrNull() }
        val scheduleState = scheduleRideState.map { it?.getOrNull() }

        return combine(
            rideDetailsState,
            passengerState,
            scheduleState,
        ) { rideDetailsState, passengerState, scheduleState ->
            createProposalSearchContent(
                rideDetailsState,
                passengerState,
                scheduleState,
            )
        }
    }

    private fun createProposalSearchContent(
        rideDetails: BookingRideDetails?,
        passengers: PassengersAndLuggageSelection?,
        scheduleRide: BookingScheduleRide?,
    ) = BookingStep.ProposalSearchContent(
        rideDetails = rideDetails,
        passengers = passengers,
        scheduleRide = scheduleRide,
    )

    private fun observeScheduleRideDetails(stepProgress: StepProgress): Flow<BookingStep> =
        scheduleRideState.map { scheduleRideStepFor(it, stepProgress) }

    /**
     * combine fires on every reset event, and, once a reset event has arrived, on each distinct
     * sub-service change too. The event value is ignored. The passenger defaults refresh runs
     * last, after the cached passenger state is restored, and uses the sub-service that came with
     * the trigger.
     */
    private fun resetBookingFlowDataWhenNeeded() {
        viewModelScope.launch {
            proposalFlowHelperRepository.resetEvents.combine(
                subServiceRepository.selectedSubServiceFlow.distinctUntilChanged(),
            ) { event, selectedSubService -> event to selectedSubService }
                .collect { (_, selectedSubService) ->
                    rideDetailsSelectDelegate.reset()
                    passengerSelectDelegate.restoreStateFromCache()
                    scheduleRideDelegate.reset()
                    refreshPassengerDefaultsUseCase(selectedSubService)
                }
        }
    }

    /**
     * A deeplink time always wins and resets the session for the deeplink. A new session starts
     * only for the full flow from BookingFlowStarted with no requested step. Example: HomeScreen
     * without a deeplink leaves the session untouched.
     */
    private fun initializeBookingFlowSession(
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        requestedBookingStepType: BookingStepType?,
        deeplinkTime: DeeplinkTime?,
    ) {
        when {
            deeplinkTime != null -> bookingFlowSessionRepository.resetForDeeplink()
            bookingFlowEntrypoint == BookingFlowEntrypoint.BookingFlowStarted &&
                requestedBookingStepType == null -> bookingFlowSessionRepository.startNewSession()
        }
    }

    /**
     * Does nothing when no schedule or no timeslot is selected. Otherwise it sets DepartNow for a
     * "now" timeslot and DepartLaterUnscheduled for any other. Callers run it after the delegate
     * update in the same coroutine, so it reads the new selection.
     */
    private fun syncDepartTimingIntent() {
        scheduleRideDelegate.currentScheduleRide()?.getSelectedTimeslot()?.let { selectedTimeslot ->
            bookingFlowSessionRepository.setTimingIntent(
                if (selectedTimeslot.isNow) BookingTimingIntent.DepartNow else BookingTimingIntent.DepartLaterUnscheduled,
            )
        }
    }

    /**
     * The when is an expression with no else branch, so every entrypoint must map to a source.
     * Adding an entrypoint without mapping it here will not compile.
     */
    override fun onScheduleOpened(bookingFlowEntrypoint: BookingFlowEntrypoint) {
        val source = when (bookingFlowEntrypoint) {
            BookingFlowEntrypoint.BookingFlowStarted -> SchedulerOpenAnalyticsSource.PRE_BOOKING
            BookingFlowEntrypoint.HomeScreen -> SchedulerOpenAnalyticsSource.HOME
            BookingFlowEntrypoint.ProposalsFooter -> SchedulerOpenAnalyticsSource.PROPOSALS
            BookingFlowEntrypoint.OnDemandUnavailable -> SchedulerOpenAnalyticsSource.ON_DEMAND_NOT_AVAILABLE
            BookingFlowEntrypoint.PrescheduledUnavailable -> SchedulerOpenAnalyticsSource.PRESCHEDULED_NOT_AVAILABLE
            BookingFlowEntrypoint.UnavailableDestinationTimeslot -> SchedulerOpenAnalyticsSource.UNAVAILABLE_DESTINATION_TIMESLOT
        }
        // The rider id and location are sent as null, and the prior step is always "book_ride".
        // Only the sub-service id comes from current state.
        riderAnalyticsTracker.track(
            SchedulerImpressionAnalyticsEvent(
                priorStep = "book_ride",
                location = null,
                source = source,
                context = PreschedulerAnalyticsContext(
                    riderId = null,
                    subService = subServiceRepository.getSelectedSubServiceId(),
                ),
            ),
        )
    }

    override fun onRepeatEndToggled() {
        logger.info("schedule repeat end toggled")
        scheduleRideDelegate.toggleRepeatDay()
    }

    /**
     * The change is tagged as coming from the passengers step, so the delegate can tell it apart
     * from other sources.
     */
    override fun onLuggageSelectionChanged(
        selection: LuggageOptionSelection,
        change: CounterSelectionChange,
    ) {
        passengerSelectDelegate.onLuggageSelectionChanged(
            selection,
            change,
            PassengerCountChangedSource.PASSENGERS_STEP,
        )
    }

    /**
     * Launched because the delegate update suspends. The timing intent is synced only after the
     * new timeslot is stored.
     */
    override fun onSelectedTimeslotChange(timeslotIndex: Int) {
        logger.info("timeslot selected index changed: $timeslotIndex")
        viewModelScope.launch {
            scheduleRideDelegate.setSelectedTime(timeslotIndex)
            syncDepartTimingIntent()
        }
    }

    /**
     * Reports the selection as seen, using the same screen mapping as the analytics above.
     */
    override fun onPassengersNextClicked() {
        passengerSelectDelegate.onSelectionSeen(
            source = resolveAccessFromScreen(),
        )
    }

    /**
     * Hands the step's ride details, passengers and schedule, any of which may be null, to the
     * migration use case unchanged.
     */
    fun navigateToProposalSearch(currentStep: BookingStep.ProposalSearchContent) {
        logger.info("navigate to proposal search")
        bookingFlowMigrationUseCase.navigateToProposals(
            currentStep.rideDetails,
            currentStep.passengers,
            currentStep.scheduleRide,
        )
    }

    /**
     * Same order as the timeslot change: store the picker selection first, then sync the timing
     * intent.
     */
    override fun onRideScheduleTimePickerSelected(timeIndex: Int) {
        logger.info("schedule selected time index changed: $timeIndex")
        viewModelScope.launch {
            scheduleRideDelegate.setTimePickerSelection(timeIndex)
            syncDepartTimingIntent()
        }
    }

    override fun onRecurringOptionSelected(selectedRecurringOptionIndex: Int) {
        logger.info("recurring interval index changed: $selectedRecurringOptionIndex")
        scheduleRideDelegate.changeRecurringInterval(selectedRecurringOptionIndex)
    }

    override fun onEndDaySelected(endDayIndex: Int) {
        logger.info("end day index changed: $endDayIndex")
        scheduleRideDelegate.setEndDaySelection(endDayIndex)
    }

    /**
     * Moves the cursor back one step, clamped at 0. Example: index 2 becomes 1 and shows the
     * previous step. At index 0 the new value equals the old one, so the flow is aborted: all
     * three delegates are cleared or restored. Then either the migration use case exits the flow
     * with editing started, when no callback is given, or the callback runs.
     */
    fun onBackClick(onBack: (() -> Unit)?) {
        logger.info("back click")
        stepIndex.value
            .let { (it - 1).coerceAtLeast(0) }
            .also {
                val oldValue = stepIndex.value
                stepIndex.value = it
                // Going back from the first step leaves the booking flow
                if (oldValue == it) {
                    logger.info("Reached the first step, aborting booking flow")
                    rideDetailsSelectDelegate.reset()
                    passengerSelectDelegate.restoreStateFromCache()
                    scheduleRideDelegate.reset()
                    if (onBack == null) {
                        bookingFlowMigrationUseCase.exitBookingFlow(
                            proposalSearchContent = null,
                            shouldStartEdit = true,
                        )
                    }

                    onBack?.invoke()
                }
            }
    }

    override fun onRecurringDayChanged(recurringDay: RecurringDay) {
        logger.info("recurring day changed: ${recurringDay.day}")
        scheduleRideDelegate.toggleRecurringDay(recurringDay)
    }

    /**
     * Returns the launched Job so callers can wait for or cancel the note update.
     */
    fun onBookingDetailsDropoffChange(notesDropoff: String): Job =
        viewModelScope.launch {
            rideDetailsSelectDelegate.setNotesDropoff(notesDropoff)
        }

    override fun onRecurringRideToggled() {
        logger.info("schedule recurring ride button toggled")
        scheduleRideDelegate.toggleRecurringRide()
    }

    /**
     * Same pattern as the dropoff note, returning a Job the caller can wait for or cancel.
     */
    fun onBookingDetailsPickupChange(notesPickup: String): Job =
        viewModelScope.launch {
            rideDetailsSelectDelegate.setNotesPickup(notesPickup)
        }

    override fun onScheduleDateChanged(selection: Date) {
        scheduleRideDelegate.setEndDayFromAccessibility(selection)
    }

    fun onBookingDetailsTravelReasonChange(selectedTravelReason: TravelReasonDetails?) {
        logger.info("travel reason changed: ${selectedTravelReason?.travelReasonText}")
        viewModelScope.launch {
            rideDetailsSelectDelegate
                .setTravelReason(selectedTravelReason)
        }
    }

    /**
     * The side effect for the current step runs before the cursor moves. For the schedule step,
     * the selection is committed first. The increment has no upper bound. In the three-step
     * example, Next at index 2 gives 3, which reports the entrypoint and shows the proposal
     * content.
     */
    fun onNextStepClicked(successfulStep: BookingStep.StepContent) {
        logger.debug("initiateBookingFlow is: ${entrypointState.value} when user clicks next")
        when (successfulStep) {
            is BookingStep.BookingStepPassengers -> {
                passengerSelectDelegate.onPassengerTypeNumberClicked(
                    action = PassengerTypeNumberEventAction.next,
                    source = resolveAccessFromScreen(),
                )
            }
            is BookingStep.BookingStepRideDetails -> {
                // no op
            }
            is BookingStep.BookingStepScheduleRide -> {
                scheduleRideDelegate.commitSelection()
            }
        }
        stepIndex.update {
            it + 1
        }
    }

    /**
     * The scroll flag is passed through to the delegate with the day index. The timing intent is
     * synced after the date is stored.
     */
    override fun onRideScheduleDatePickerSelected(dayIndex: Int, isScrollInProgress: Boolean) {
        logger.info("schedule selected day index changed: $dayIndex isScrollInProgress: $isScrollInProgress")
        viewModelScope.launch {
            scheduleRideDelegate.setSelectedDate(dayIndex, isScrollInProgress)
            syncDepartTimingIntent()
        }
    }

    /**
     * The deeplink time is read and the session set up before the entrypoint is published, so the
     * step chain that starts from that assignment sees the prepared session.
     */
    fun startBookingFlow(
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        requestedBookingStepType: BookingStepType?,
    ) {
        logger.info("initiate booking flow")
        viewModelScope.launch {
            val deeplinkTime = deeplinkRepository.consumeDeeplinkTime()
            initializeBookingFlowSession(
                bookingFlowEntrypoint,
                requestedBookingStepType,
                deeplinkTime,
            )
            entrypointState.value = InitBookingFlowItem(
                bookingFlowEntrypoint = bookingFlowEntrypoint,
                requestedBookingStepType = requestedBookingStepType,
                deeplinkTime = deeplinkTime,
            )
        }
    }

    /**
     * Launched because the delegate's accessibility time setter suspends.
     */
    override fun setSelectedTimeForAccessibility(selection: Date) {
        viewModelScope.launch {
            scheduleRideDelegate.setSelectedTimeForAccessibility(selection)
        }
    }

    /**
     * Tagged with the passengers-step source, like the luggage change above.
     */
    override fun onPassengerSelectionChanged(
        selection: PassengerOptionSelection,
        change: CounterSelectionChange,
    ) {
        passengerSelectDelegate.onPassengerSelectionChanged(
            selection,
            change,
            PassengerCountChangedSource.PASSENGERS_STEP,
        )
    }

    // Package-level step builders (emitBookingStep, emitBookingStepByIndex) reach the private
    // step observers and the session setup through these.
    internal fun bridgeInitializeBookingFlowSession(
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        requestedBookingStepType: BookingStepType?,
        deeplinkTime: DeeplinkTime?,
    ) = initializeBookingFlowSession(bookingFlowEntrypoint, requestedBookingStepType, deeplinkTime)

    internal fun bridgeObserveRideDetailsStep(stepProgress: StepProgress): Flow<BookingStep> =
        observeBookingStepRideDetails(stepProgress)

    internal fun bridgeObservePassengersDetails(stepProgress: StepProgress): Flow<BookingStep> =
        observePassengersDetails(stepProgress)

    internal fun bridgeObserveScheduleRideDetails(stepProgress: StepProgress): Flow<BookingStep> =
        observeScheduleRideDetails(stepProgress)

    internal fun bridgeObserveProposalSearchContent(): Flow<BookingStep.ProposalSearchContent> =
        observeProposalSearchContent()

    internal suspend fun bridgeLoadStepsInitialState(
        availableBookingSteps: List<BookingFlowStep>,
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        deeplinkTime: DeeplinkTime?,
    ) = loadStepsInitialState(availableBookingSteps, bookingFlowEntrypoint, deeplinkTime)

    /**
     * Calling this also resets the shared step cursor to 0, which affects any step flow that is
     * already being collected.
     */
    internal suspend fun bridgeObserveBookingStepsByStepIndex(
        bookingSteps: List<BookingFlowStep>,
        bookingFlowEntrypoint: BookingFlowEntrypoint,
    ): Flow<BookingStep> = observeBookingStepsByStepIndex(bookingSteps, bookingFlowEntrypoint)

    internal fun bridgeObserveStepsFailure(stepsResultFailure: Exception): Flow<BookingStep> =
        observeStepsFailure(stepsResultFailure)

    internal fun bridgeObserveLoadingStep(): Flow<BookingStep> = observeLoadingStep()

    /** Reports a completed single step's entrypoint to [bookingFlowCompletedFlow] collectors. */
    internal suspend fun bridgeEmitEntrypoint(bookingFlowEntrypoint: BookingFlowEntrypoint) =
        bookingFlowCompletedEvents.emit(bookingFlowEntrypoint)

    /**
     * One logger shared by all instances; internal so code elsewhere in the module can log with
     * it.
     */
    companion object {
        internal val logger = ViaLogger.getLogger(BookingFlowViewModel::class.java)
    }
}
