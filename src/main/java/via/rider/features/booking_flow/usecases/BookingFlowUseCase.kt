/*
 * Builds the ordered list of booking flow steps (notes, extra passengers, schedule, and a closing
 * proposal or single-step completion) from the rider's current origin and destination and the
 * prescheduled timeslot methods for that pair. loadCityBookingSteps combines the origin and
 * destination streams and switches to the timeslot stream for each new pair. For every timeslot
 * emission it makes sure the origin's city is loaded, optionally applies a deeplink time, and
 * emits the built steps wrapped in a Result. Whether each step is included depends on feature
 * toggles, flags in the proposal flow helper, the schedule delegate's state and the booking
 * session's timing intent. getAvailableBookingSteps reads the same pipeline once.
 */
package via.rider.features.booking_flow.usecases

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.booking_flow.repository.BookingTimingIntent
import via.rider.features.city.CityManager
import via.rider.features.city.usecase.UpdateCityUseCase
import via.rider.features.deeplinks.repository.DeeplinkTime
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.service_area.usecase.IsRoutePermittedUseCase
import via.rider.features.timeslots.repo.TimeslotMethodsRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * The step rules read live state from the injected repositories and delegates each time a list is
 * built, so the same inputs can give different lists as that state changes.
 */
class BookingFlowUseCase(
    private val updateCityUseCase: UpdateCityUseCase,
    private val cityManager: CityManager,
    private val isRoutePermittedUseCase: IsRoutePermittedUseCase,
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val timeslotMethodsRepository: TimeslotMethodsRepository,
    private val bookingScheduleRideSelectViewModelDelegate: BookingScheduleRideSelectViewModelDelegate,
    private val passengerAndLuggageSelectionDelegate: PassengerAndLuggageSelectionDelegate,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    private val isImprovedPrebookingFlowEnabledUseCase: IsImprovedPrebookingFlowEnabledUseCase,
    private val bookingFlowSessionRepository: BookingFlowSessionRepository,
) {

    /**
     * Origin and destination are ignored until both are non-null, and only a changed origin
     * restarts the pipeline, while every destination emission does. Each flatMapLatest cancels the
     * previous inner flow, so only the newest pair and timeslot result produce steps. Each inner
     * run emits an optional null followed by one Result: failures from the city update, the
     * deeplink step or step building become Result.failure rather than ending the flow.
     */
    fun loadCityBookingSteps(
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        requestedBookingStepType: BookingStepType?,
        deeplinkTime: DeeplinkTime?,
    ): Flow<Result<List<BookingFlowStep>>?> =
        combine(
            originDestinationUserSelectionRepository.getOriginSelectionFlow().filterNotNull()
                .distinctUntilChanged(),
            originDestinationUserSelectionRepository.getDestinationLocationFlow().filterNotNull(),
            ::pairOrigin,
        ).flatMapLatest { (originSelection, destination) ->
            observeAvailableTimeslots(
                origin = originSelection.latLng,
                destination = destination,
            ).map { timeslotMethods ->
                Triple(originSelection, destination, timeslotMethods)
            }
        }.flatMapLatest { (originSelection, destination, timeslotMethodsResult) ->
            flow<Result<List<BookingFlowStep>>?> {
                // Holds an exception thrown by the collector during emit(null), so onFailure can
                // tell it apart from this block's own failures and rethrow it. Wrapping it in a
                // Result and emitting again would break the flow's exception transparency.
                var downstreamFailure: Throwable? = null
                emit(
                    runCatching {
                        val origin = originSelection.latLng
                        // A failed city update is rethrown by getOrThrow, so this emission becomes
                        // a Result.failure and no steps are built for this origin.
                        if (!isRoutePermittedUseCase.isRoutePermitted(origin)) {
                            logger.info("origin outside current city, start city prefetch")
                            updateCityUseCase.updateCityByLocation(origin).getOrThrow()
                        }

                        // A failed timeslot fetch is not fatal: it becomes null, which skips the
                        // deeplink handling and leaves out the schedule step.
                        val timeslotMethods = timeslotMethodsResult.getOrNull()
                        // The deeplink time is handed over again on every timeslot emission for
                        // which it and the timeslots are both present, not just once.
                        if (deeplinkTime != null && timeslotMethods != null) {
                            // A null value is emitted before the deeplink schedule time is applied
                            try {
                                emit(null)
                            } catch (e: Throwable) {
                                // Any exception from emit here comes from downstream, not from
                                // building steps.
                                downstreamFailure = e
                                throw e
                            }
                            val step = ScheduleRideStepMetadata(
                                origin = origin,
                                destination = destination,
                                timeslotMethods = timeslotMethods,
                                isOriginInZone = originSelection.locationResolution?.isInZone,
                                isScheduleReadyFlow = proposalFlowHelperRepository.scheduleReadyFlow,
                            )
                            // This runs before createSteps, so the schedule visibility checks
                            // below read the delegate's state after the deeplink time has been
                            // handed to it.
                            bookingScheduleRideSelectViewModelDelegate.processScheduleRide(
                                step = step,
                                bookingTime = deeplinkTime,
                            )
                        }

                        createSteps(
                            bookingFlowEntrypoint = bookingFlowEntrypoint,
                            requestedBookingStepType = requestedBookingStepType,
                            origin = origin,
                            destination = destination,
                            isOriginInZone = originSelection.locationResolution?.isInZone,
                            timeslotMethodsResponse = timeslotMethods,
                        ).also { steps ->
                            logger.info("booking steps loaded: ${formatStepNames(steps)}")
                        }
                    }.onFailure { if (it === downstreamFailure) throw it },
                )
            }
        }

    /**
     * The first built step list for the current origin and destination; a failure is thrown.
     */
    suspend fun getAvailableBookingSteps(
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        requestedBookingStepType: BookingStepType?,
    ): List<BookingFlowStep> =
        loadCityBookingSteps(bookingFlowEntrypoint, requestedBookingStepType, null).filterNotNull().first().getOrThrow()

    /**
     * Passes every distinct timeslot result through. A failure also triggers a fetch for the
     * current city and this origin and destination, and the failure is still sent downstream once
     * that call returns. Because of distinctUntilChanged, re-emitting an equal failure does not
     * fetch again.
     */
    private fun observeAvailableTimeslots(
        origin: ViaLatLng,
        destination: ViaLatLng,
    ): Flow<Result<PrescheduledTimeslotsMethodsResponse>> =
        timeslotMethodsRepository.timeslotMethodsFlow()
            .distinctUntilChanged()
            .onEach { timeslotMethodsResult ->
                if (timeslotMethodsResult.isFailure) {
                    timeslotMethodsRepository.fetchTimeslots(
                        cityId = cityManager.currentCityId(),
                        origin = origin,
                        destination = destination,
                    )
                }
            }

    /**
     * Keeps the fixed order Details, ExtraPassengers, ScheduleRide, then the entrypoint step,
     * which is never null and so always comes last. Example: with PassengersStepKind requested and
     * rideDetailsConfirmed false, the notes step is skipped (a type was requested), the schedule
     * rules fail (not the full flow) and the result is [ExtraPassengers, SingleStepComplete].
     */
    private fun createSteps(
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        requestedBookingStepType: BookingStepType?,
        origin: ViaLatLng,
        destination: ViaLatLng,
        isOriginInZone: Boolean?,
        timeslotMethodsResponse: PrescheduledTimeslotsMethodsResponse?,
    ): List<BookingFlowStep> =
        listOfNotNull(
            createNotesStep(
                requestedBookingStepType = requestedBookingStepType,
            ),
            createPassengersStep(
                requestedBookingStepType = requestedBookingStepType,
            ),
            createScheduleStep(
                timeslotMethodsResponse = timeslotMethodsResponse,
                origin = origin,
                destination = destination,
                isOriginInZone = isOriginInZone,
                requestedBookingStepType = requestedBookingStepType,
            ),
            createEntrypointStep(
                bookingFlowEntrypoint = bookingFlowEntrypoint,
                requestedBookingStepType = requestedBookingStepType,
            ),
        )

    private fun createNotesStep(requestedBookingStepType: BookingStepType?): BookingFlowStep.Details? =
        if (canShowNotesStep(requestedBookingStepType)) {
            BookingFlowStep.Details
        } else {
            null
        }

    /**
     * Any explicitly requested step type ends in a single-step completion for the entrypoint; only
     * the full flow ends by requesting a proposal.
     */
    private fun createEntrypointStep(
        bookingFlowEntrypoint: BookingFlowEntrypoint,
        requestedBookingStepType: BookingStepType?,
    ): BookingFlowStep =
        if (requestedBookingStepType != null) {
            BookingFlowStep.SingleStepComplete(bookingFlowEntrypoint)
        } else {
            BookingFlowStep.RequestProposal
        }

    private fun createPassengersStep(requestedBookingStepType: BookingStepType?): BookingFlowStep.ExtraPassengers? =
        if (shouldShowPassengersStep(requestedBookingStepType)) {
            BookingFlowStep.ExtraPassengers
        } else {
            null
        }

    /**
     * A null timeslot response hides the step even when ScheduleStepKind was requested, because
     * the visibility rules are never reached.
     */
    private fun createScheduleStep(
        timeslotMethodsResponse: PrescheduledTimeslotsMethodsResponse?,
        origin: ViaLatLng,
        destination: ViaLatLng,
        isOriginInZone: Boolean?,
        requestedBookingStepType: BookingStepType?,
    ): BookingFlowStep.ScheduleRide? =
        timeslotMethodsResponse
            ?.takeIf { shouldShowScheduleStep(it, requestedBookingStepType) }
            ?.let { timeslotsResponse ->
                BookingFlowStep.ScheduleRide(
                    step = ScheduleRideStepMetadata(
                        origin = origin,
                        destination = destination,
                        timeslotMethods = timeslotsResponse,
                        isOriginInZone = isOriginInZone,
                        isScheduleReadyFlow = proposalFlowHelperRepository.scheduleReadyFlow,
                    ),
                )
            }

    private fun shouldShowScheduleStep(
        timeslotMethodsResponse: PrescheduledTimeslotsMethodsResponse?,
        requestedBookingStepType: BookingStepType?,
    ): Boolean {
        // An explicit schedule request or confirmed ride details shows the step without checking
        // toggles, booking types or whether a time was already chosen.
        if (requestedBookingStepType == BookingStepType.ScheduleStepKind ||
            proposalFlowHelperRepository.rideDetailsConfirmed
        ) {
            return true
        }

        val isScheduleAlreadySelectedByUser = bookingScheduleRideSelectViewModelDelegate.currentScheduledTime() != null
        val isScheduleFromDeeplink = bookingScheduleRideSelectViewModelDelegate.isScheduleFromDeeplink()
        // The remaining rules only apply to the full flow, where no single step was requested.
        val isBookingStep = requestedBookingStepType == null

        // Two rule sets are kept apart by the improved prebooking toggle, and they differ on
        // TODAY_NOW: with types [SCHEDULED, TODAY_NOW] the legacy check counts as preschedule-only
        // (it excludes only IMMEDIATE), while the improved one does not.
        return if (!isImprovedPrebookingFlowEnabledUseCase()) {
            isScheduleStepVisible(
                timeslotMethodsResponse = timeslotMethodsResponse,
                isScheduleAlreadySelected = isScheduleAlreadySelectedByUser,
                isScheduleFromDeeplink = isScheduleFromDeeplink,
                isBookingStep = isBookingStep,
            )
        } else {
            isScheduleStepVisibleImproved(
                timeslotMethodsResponse = timeslotMethodsResponse,
                isScheduleAlreadySelected = isScheduleAlreadySelectedByUser,
                isScheduleFromDeeplink = isScheduleFromDeeplink,
                isBookingStep = isBookingStep,
            )
        }
    }

    /**
     * Shows the step only when every condition holds: full flow, no time selected yet, time not
     * from a deeplink, a preschedule-only response, and passengers not yet confirmed.
     */
    private fun isScheduleStepVisible(
        timeslotMethodsResponse: PrescheduledTimeslotsMethodsResponse?,
        isScheduleAlreadySelected: Boolean,
        isScheduleFromDeeplink: Boolean,
        isBookingStep: Boolean,
    ): Boolean =
        isBookingStep &&
            !isScheduleAlreadySelected &&
            !isScheduleFromDeeplink &&
            isPrescheduleOnlyResponse(timeslotsMethodsResponse = timeslotMethodsResponse) &&
            !proposalFlowHelperRepository.passengersConfirmed

    private fun isScheduleStepVisibleImproved(
        timeslotMethodsResponse: PrescheduledTimeslotsMethodsResponse?,
        isScheduleAlreadySelected: Boolean,
        isScheduleFromDeeplink: Boolean,
        isBookingStep: Boolean,
    ): Boolean {
        // The session is read as a snapshot, so a change in timing intent does not by itself
        // rebuild the steps; it only affects the next rebuild.
        val sessionState = bookingFlowSessionRepository.sessionStateFlow().value
        val isDepartLaterUnscheduled = sessionState.timingIntent == BookingTimingIntent.DepartLaterUnscheduled
        val isScheduleAlreadyHandled = isScheduleAlreadySelected ||
            proposalFlowHelperRepository.passengersConfirmed

        // A "depart later" intent without a chosen time still needs the scheduling step
        val shouldGiveSchedulingStepVisibility = !isScheduleAlreadyHandled || isDepartLaterUnscheduled

        // A deeplinked schedule always hides the step here, even with a "depart later" intent.
        val showScheduleStep = isBookingStep &&
            !isScheduleFromDeeplink &&
            shouldGiveSchedulingStepVisibility
        if (!showScheduleStep) {
            return false
        }

        // Example with prescheduling allowed: [SCHEDULED] gives true; [IMMEDIATE, SCHEDULED] gives
        // true only for DepartLaterUnscheduled; [] or a null response gives false.
        val bookingTypes = timeslotMethodsResponse?.bookingTypes ?: emptyList()
        if (!isSchedulingEnabledFor(bookingTypes)) {
            return false
        }
        val isPrescheduleOnly = allowsPrescheduleOnly(bookingTypes)
        if (isPrescheduleOnly) {
            return true
        }
        return isDepartLaterUnscheduled
    }

    /**
     * True only when scheduling is enabled and no type offers an immediate ride (IMMEDIATE or
     * TODAY_NOW); a null list gives false through isSchedulingEnabledFor.
     */
    private fun allowsPrescheduleOnly(availableBookingTypes: List<BookingTypeEnum>?): Boolean {
        if (!isSchedulingEnabledFor(availableBookingTypes)) {
            return false
        }
        val types = availableBookingTypes ?: emptyList()
        return types.none { it == BookingTypeEnum.IMMEDIATE || it == BookingTypeEnum.TODAY_NOW }
    }

    /**
     * Unlike allowsPrescheduleOnly, this check lets TODAY_NOW through and only rejects IMMEDIATE.
     */
    private fun isPrescheduleOnlyResponse(timeslotsMethodsResponse: PrescheduledTimeslotsMethodsResponse?): Boolean =
        timeslotsMethodsResponse != null &&
            isSchedulingEnabledFor(availableBookingTypes = timeslotsMethodsResponse.bookingTypes) &&
            timeslotsMethodsResponse.bookingTypes.orEmpty().none { it == BookingTypeEnum.IMMEDIATE }

    /**
     * The prescheduling toggle overrides everything: when it is off, the result is false whatever
     * the types. Otherwise a null or empty list gives false, and at least one SCHEDULED or
     * TODAY_NOW entry gives true.
     */
    fun isSchedulingEnabledFor(availableBookingTypes: List<BookingTypeEnum>?): Boolean {
        if (!localFeatureToggleRepository.allowPreschedulingRides()) {
            return false
        }
        return (availableBookingTypes ?: emptyList()).any {
            it == BookingTypeEnum.SCHEDULED || it == BookingTypeEnum.TODAY_NOW
        }
    }

    /**
     * Notes belong only to the full flow and need either the pickup/dropoff notes toggle or the
     * travel reason popup toggle.
     */
    private fun canShowNotesStep(requestedBookingStepType: BookingStepType?): Boolean =
        requestedBookingStepType == null &&
            (
                localFeatureToggleRepository.isPickupAndDropoffNotesEnabled() ||
                    localFeatureToggleRepository.isShowTravelReasonPopup()
                )

    /**
     * An explicit passengers request always shows the step. In the full flow it also needs the
     * toggle, no cached selection, and a current state that is either null or still the default
     * initial value (the != false check accepts both).
     */
    private fun shouldShowPassengersStep(requestedBookingStepType: BookingStepType?): Boolean =
        requestedBookingStepType == BookingStepType.PassengersStepKind ||
            (
                requestedBookingStepType == null &&
                    localFeatureToggleRepository.isAddExtraPassengerStepAllowed() &&
                    passengerAndLuggageSelectionDelegate.currentState?.isDefaultInitialValue != false &&
                    passengerAndLuggageSelectionDelegate.hasCachedState().not()
                )

    /**
     * Pairs the two streams' latest values so the next stage can destructure them.
     */
    private suspend fun pairOrigin(originSelection: UserLocationSelection, destination: ViaLatLng) =
        originSelection to destination

    /**
     * Uses each step's runtime class simple name, joined with ", ", for example "Details,
     * ExtraPassengers, RequestProposal".
     */
    private fun formatStepNames(steps: List<BookingFlowStep>): String = steps.joinToString { it::class.java.simpleName }

    companion object {
        /**
         * One logger is shared by all instances.
         */
        private val logger = ViaLogger.getLogger(BookingFlowUseCase::class.java)
    }
}
