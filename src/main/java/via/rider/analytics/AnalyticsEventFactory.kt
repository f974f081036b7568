/*
 * Assembles analytics event objects for trip booking, proposals, ride edits, sign-up, account
 * access and the welcome screen, reading current values from injected repositories, use cases and
 * the trip state machine; none of these methods sends the event. Two pieces of state carry between
 * calls: the singleton BookingRequestTracker, which createProposalEvent feeds with each proposal's
 * pickup time and prescheduled ride id, and the last ride id kept in AnalyticsRepository.
 * createBookingEvent reads both, so a proposal recorded earlier in the same session is what lets
 * the booking event carry a pickup timestamp and arrival difference. Several builders throw
 * IllegalStateException when required state is missing.
 */
package via.rider.analytics

import javax.inject.Inject
import androidx.compose.runtime.internal.StabilityInferred
import java.util.concurrent.TimeUnit
import via.analytics.events.AnalyticsEvent
import via.rider.ViaRiderApplication
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.enums.EventTypeProperty
import via.rider.analytics.enums.WelcomeScreenEntryPoint
import via.rider.analytics.logs.account.AccountAccessEvent
import via.rider.analytics.logs.authentication.SignUpEvent
import via.rider.analytics.logs.authentication.WelcomeScreenEvent
import via.rider.analytics.logs.trip.PassengerTypeNumberEventAction
import via.rider.analytics.logs.trip.TripActionEvent
import via.rider.analytics.logs.trip.TripAnalyticsEvent
import via.rider.common.analytics.IsRideConsideredForNowUseCase
import via.rider.activities.multileg.usecase.IsInterModalUseCase
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.common.TimeConverter
import via.rider.features.edit_ride_in_wfr.analytics.EditRideConfirmEvent
import via.rider.features.edit_ride_in_wfr.analytics.EditRideDetailsEvent
import via.rider.features.edit_ride_in_wfr.analytics.EditRideOutcomeEvent
import via.rider.features.edit_ride_in_wfr.analytics.EditRidePriceEvent
import via.rider.features.edit_ride_in_wfr.analytics.EditRidePriceUpdateEvent
import via.rider.features.edit_ride_in_wfr.analytics.EditRideRejectEvent
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.intermodal.model.IntermodalLegMapper
import via.rider.features.passengers_and_luggage.analytics.PassengersAndLuggageAnalyticsMapper
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.features.proposal.analytics.ProposalEvent
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase
import via.rider.features.trip_details.events.TripBookingEvent
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.countIntermodalLegs
import via.rider.features.trip_details.model.countTransitLegs
import via.rider.features.trip_details.model.findIntermodalLegPosition
import via.rider.features.trip_details.model.findTransitLegPosition
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.infra.logging.ViaLogger
import via.rider.managers.ConfigManager
import via.rider.managers.PlusOneTypesManager
import via.rider.model.LoginTypeForAnalytics
import via.rider.repository.AnalyticsRepository
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.analytics.events.proposal.BookRideClickOrigin
import via.rider.statemachine.analytics.events.proposal.BookRideFlow
import via.rider.statemachine.analytics.events.proposal.CommonAcceptProposalAnalyticsData
import via.rider.statemachine.analytics.events.proposal.CommonProposalAnalyticsData
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

/**
 * Holds no mutable state of its own; whatever carries between calls lives in the booking request
 * tracker and the analytics repository.
 */
@StabilityInferred(parameters = 0)
class AnalyticsEventFactory @Inject constructor(
    private val app: ViaRiderApplication,
    private val analyticsRepository: AnalyticsRepository,
    private val tripStateMachine: TripStateMachine,
    private val cityRepository: CityManager,
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    private val accountManager: AccountManager,
    private val concessionPlusOneResponseManager: PlusOneTypesManager,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    private val flexityRepository: FlexityReaderConfigRepository,
    private val bookingAnalyticsManager: BookingRequestTracker,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val passengersAndLuggageAnalyticsMapper: PassengersAndLuggageAnalyticsMapper,
    private val rideScheduleRepository: RideScheduleRepository,
    private val isRideConsideredForNowUseCase: IsRideConsideredForNowUseCase,
    private val isInterModalUseCase: IsInterModalUseCase,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase
) {

    /**
     * Used by both branches of createBookingEvent: leg counts, transit and intermodal leg
     * positions and the proposal UUID all come from the route model, while the timing fields come
     * from the caller and may be null.
     */
    private fun buildTripEvent(
        bookingRequestCountForSession: Int,
        proposedPickupTimestampForProposal: Double?,
        arrivalTimeDifferenceInMinutes: Long?,
        tripRouteUIModel: TripRouteUIModel,
    ) =
        TripBookingEvent(
            heartbeatInfoRepository = heartbeatInfoRepository,
            bookingRequestCountForSession = bookingRequestCountForSession,
            proposedPickupTimestampForProposal = proposedPickupTimestampForProposal,
            arrivalTimeDifferenceInMinutes = arrivalTimeDifferenceInMinutes,
            intermodalLegCount = tripRouteUIModel.countIntermodalLegs(),
            walkTransitLegCount = tripRouteUIModel.countTransitLegs(),
            walkTransitLegIndex = tripRouteUIModel.findTransitLegPosition(),
            intermodalIndex = tripRouteUIModel.findIntermodalLegPosition(),
            proposalUUID = tripRouteUIModel.proposalUuid,
        )

    /**
     * Passes the selection through unchanged, unlike the edit and action builders, which run it
     * through the analytics mapper first. The heartbeat ride id is not checked here, unlike in
     * createBookingEvent.
     */
    fun createTripEvent(
        flowId: String? = null,
        passengersAndLuggageSelection: PassengersAndLuggageSelection
    ) = TripAnalyticsEvent(
        flowId = flowId,
        userId = getUserIdUseCase.execute(),
        rideId = heartbeatInfoRepository.getHeartbeatInfo().rideId,
        passengersAndLuggageSelection = passengersAndLuggageSelection
    )

    /**
     * Records the booking request first and validates state afterwards, so a proposal counts
     * toward the session total even if a later check throws. Throws IllegalStateException when the
     * trip state is not a ProposalState, the passenger count is null, or there is no rider
     * account.
     */
    fun createProposalEvent(
        proposalContainer: RideProposalContainer,
        bookRideClickOrigin: BookRideClickOrigin
    ): ProposalEvent {
        // Null when the proposal has no pickup info; it is still stored with the request and sent
        // as it is.
        val estimatedPickupTime = proposalContainer.proposal.rideInfo.pickup?.etaTime

        val prescheduledRideId = proposalContainer.proposal.prescheduledRideId
        // Requests without a prescheduled ride id are not tracked, so they are absent from the
        // count and createBookingEvent cannot find their pickup timestamp.
        if (prescheduledRideId != null) {
            bookingAnalyticsManager.addBookingRequest(
                estimatedPickupTime,
                prescheduledRideId
            )
        } else {
            logger.warning("PreScheduledRideId is null, not incrementing booking request count for session")
        }

        // The check below lets this state be passed as a ProposalState to the accept-proposal data
        // factory.
        val proposalState = tripStateMachine.getState()

        check(proposalState is ProposalState<*>) { "State is not ProposalState" }

        val rideScheduleModel = rideScheduleRepository.rideSchedule
        // The let block returns the event; the elvis throw runs only when the account response or
        // its rider account is null.
        val accountResponse = accountManager.getData().accountResponse
        accountResponse?.riderAccount?.let { account ->
            val requestCount = bookingAnalyticsManager.getBookingRequestCount()
            // Leg counts fall back to 1 when there is no legs preview, and subLegCount also falls
            // back to 1 when mapLegsOrNull returns null. isPreBook negates the for-now check on
            // the schedule start time, which may be null. isRecurring is false when no schedule is
            // stored.
            return ProposalEvent(
                commonProposalAnalyticsData = CommonProposalAnalyticsData.Factory.create(
                    originDestinationUserSelectionRepository.getOriginSelection(),
                    originDestinationUserSelectionRepository.getDestinationSelection(),
                    account,
                    cityRepository,
                    GetPolygonByLocationUseCase(
                        ViaRiderApplication.getInstance().getServiceAreaManager().polygonsUpdateDelegate
                    ),
                    (checkNotNull(concessionPlusOneResponseManager.passengerCount.value) { "Passenger count is null" }),
                ),
                commonAcceptProposalAnalyticsData = CommonAcceptProposalAnalyticsData.Factory.create(
                    proposalState,
                    proposalContainer,
                    bookRideClickOrigin,
                    BookRideFlow.PreBook
                ),
                bookingRequestCount = requestCount,
                estimatedPickupTime = estimatedPickupTime,
                isRecurring = rideScheduleModel?.isRecurring ?: false,
                isInterModal = isInterModalUseCase.execute(proposalContainer.proposal.rideInfo.legsPreview),
                isPreBook = !isRideConsideredForNowUseCase.execute(rideScheduleModel?.startTime),
                intermodalLegCount = proposalContainer.proposal.rideInfo.legsPreview
                    ?.let { IntermodalLegMapper.mapLegs(it) }?.size ?: 1,
                subLegCount = proposalContainer.proposal.rideInfo.legsPreview
                    ?.let { IntermodalLegMapper.mapLegsOrNull(it)?.size } ?: 1,
                proposalUUID = proposalContainer.proposal.proposalUUID,
                currency = flexityRepository.getConfig()?.flexityReaderSettings?.currency

            )
        } ?: throw IllegalStateException("Rider account is null")
    }

    /**
     * Allows one booking event per ride id. It throws if the heartbeat has no ride id or if that
     * id is already stored as the last one. It stores the new id before building, so a repeat call
     * for the same ride throws.
     */
    fun createBookingEvent(tripRouteUIModel: TripRouteUIModel): AnalyticsEvent {
        val heartbeatRideId = heartbeatInfoRepository.getHeartbeatInfo().rideId
        checkNotNull(heartbeatRideId) { "rideId is null" }
        check(heartbeatRideId != analyticsRepository.getLastRideIdInRide()) { "rideId is same as last rideId in ride" }
        // Stored before the event is built, so any later call for this ride fails the check above.
        analyticsRepository.setLastRideIdInRide(heartbeatRideId)

        val bookingRequestCountForSession = bookingAnalyticsManager.getBookingRequestCount()
        // Matches the heartbeat ride id against the prescheduledRideId values saved by
        // createProposalEvent; no match yields null.
        val proposedPickupTimestampForProposal =
            bookingAnalyticsManager.findPickupTimestamp(heartbeatRideId)
        // Subtracted directly from the converted proposal timestamp below, so it is treated as
        // milliseconds.
        val arrivalTime = heartbeatInfoRepository.getHeartbeatInfo().pickupEtaTime

        return if (proposedPickupTimestampForProposal != null && arrivalTime != null) {
            // If the converted proposed pickup is 1,000,000 and arrivalTime is 820,000, the
            // difference of 180,000 gives 3. toMinutes truncates toward zero, so 179,999 gives 2
            // and -90,000 gives -1. A positive result means the arrival ETA is earlier than the
            // proposed pickup.
            val arrivalTimeDifferenceInMinutes =
                TimeUnit.MILLISECONDS.toMinutes(
                    TimeConverter.toMillis(proposedPickupTimestampForProposal) - arrivalTime
                )
            buildTripEvent(
                bookingRequestCountForSession,
                proposedPickupTimestampForProposal,
                arrivalTimeDifferenceInMinutes,
                tripRouteUIModel = tripRouteUIModel
            )
        } else {
            // If either timestamp is missing, the session count is still reported, without the
            // pickup timestamp and arrival difference.
            buildTripEvent(
                bookingRequestCountForSession,
                null,
                null,
                tripRouteUIModel = tripRouteUIModel
            )
        }
    }

    /**
     * The edit-ride builders below share this shape: user id from the use case, ride id from the
     * current heartbeat, the caller's flow id, and the selection converted by the analytics
     * mapper.
     */
    fun createEditRideDetailsEvent(
        flowId: String,
        passengersAndLuggageSelection: PassengersAndLuggageSelection
    ) =
        EditRideDetailsEvent(
            userId = getUserIdUseCase.execute(),
            rideId = heartbeatInfoRepository.getHeartbeatInfo().rideId,
            flowId = flowId,
            passengersAndLuggageSelection = passengersAndLuggageAnalyticsMapper.map(
                passengersAndLuggageSelection
            )
        )

    fun createEditRideConfirmEvent(
        flowId: String,
        passengersAndLuggageSelection: PassengersAndLuggageSelection
    ) =
        EditRideConfirmEvent(
            userId = getUserIdUseCase.execute(),
            rideId = heartbeatInfoRepository.getHeartbeatInfo().rideId,
            flowId = flowId,
            passengersAndLuggageSelection = passengersAndLuggageAnalyticsMapper.map(
                passengersAndLuggageSelection
            )
        )

    fun createEditRideRejectEvent(
        flowId: String,
        passengersAndLuggageSelection: PassengersAndLuggageSelection
    ) =
        EditRideRejectEvent(
            userId = getUserIdUseCase.execute(),
            rideId = heartbeatInfoRepository.getHeartbeatInfo().rideId,
            flowId = flowId,
            passengersAndLuggageSelection = passengersAndLuggageAnalyticsMapper.map(
                passengersAndLuggageSelection
            )
        )

    /**
     * Adds the two prices exactly as given; origPrice may be null and newPrice may not.
     */
    fun createEditRidePriceEvent(
        flowId: String,
        passengersAndLuggageSelection: PassengersAndLuggageSelection,
        origPrice: String?,
        newPrice: String
    ) =
        EditRidePriceEvent(
            userId = getUserIdUseCase.execute(),
            rideId = heartbeatInfoRepository.getHeartbeatInfo().rideId,
            flowId = flowId,
            passengersAndLuggageSelection = passengersAndLuggageAnalyticsMapper.map(
                passengersAndLuggageSelection
            ),
            originalPrice = origPrice,
            newPrice = newPrice
        )

    /**
     * Built the same way as createEditRidePriceEvent; only the event type differs.
     */
    fun createEditRidePriceUpdateEvent(
        flowId: String,
        passengersAndLuggageSelection: PassengersAndLuggageSelection,
        origPrice: String?,
        newPrice: String
    ) =
        EditRidePriceUpdateEvent(
            userId = getUserIdUseCase.execute(),
            rideId = heartbeatInfoRepository.getHeartbeatInfo().rideId,
            flowId = flowId,
            passengersAndLuggageSelection = passengersAndLuggageAnalyticsMapper.map(
                passengersAndLuggageSelection
            ),
            originalPrice = origPrice,
            newPrice = newPrice
        )

    /**
     * Built the same way as the two price events; only the event type differs.
     */
    fun createEditRideOutcomeEvent(
        flowId: String,
        passengersAndLuggageSelection: PassengersAndLuggageSelection,
        origPrice: String?,
        newPrice: String
    ) =
        EditRideOutcomeEvent(
            userId = getUserIdUseCase.execute(),
            rideId = heartbeatInfoRepository.getHeartbeatInfo().rideId,
            flowId = flowId,
            passengersAndLuggageSelection = passengersAndLuggageAnalyticsMapper.map(
                passengersAndLuggageSelection
            ),
            originalPrice = origPrice,
            newPrice = newPrice
        )

    /**
     * signUpType is "otp" only when the configured type equals "otp" exactly; any other value, or
     * no configuration at all, gives "email_password". channel is "kiosk" in kiosk mode and
     * otherwise the literal text "null", not a null value.
     */
    fun createSignUpEvent() =
        SignUpEvent.of(
            signUpType = if (localRiderConfigurationRepository.signUpConfigurations?.signUpType == "otp") "otp" else "email_password",
            loginType = LoginTypeForAnalytics.AUTO.value,
            channel = if (ConfigManager.KioskModeFlags.isKioskModeEnabled()) "kiosk" else "null",
            isAuth = isUserJwtAuthenticatedUseCase.execute()
        )

    /**
     * Unlike the other builders, rideId comes from the caller rather than the heartbeat and
     * defaults to null. passengersAmountAccessed adds the passenger and luggage totals, so 2
     * passengers and 1 luggage item report 3.
     */
    fun createTripActionEvent(
        flowId: String? = null,
        rideId: Long? = null,
        source: AccessFromScreenEnum,
        eventTypeProperty: EventTypeProperty,
        action: PassengerTypeNumberEventAction?,
        passengersAndLuggageSelection: PassengersAndLuggageSelection
    ) = TripActionEvent(
        flowId = flowId,
        event = action,
        source = source,
        userId = getUserIdUseCase.execute(),
        rideId = rideId,
        eventTypeProperty = eventTypeProperty,
        passengersAmountAccessed = passengersAndLuggageSelection.totalPassengerCount + passengersAndLuggageSelection.totalLuggageCount,
        passengersAndLuggageSelection = passengersAndLuggageAnalyticsMapper.map(
            passengersAndLuggageSelection
        )
    )

    /**
     * hasDiscounts is true only when at least one proposal option has rules with isEnabled set to
     * true. A missing config, settings or options list gives false, and so does a list with none
     * enabled.
     */
    suspend fun createAccountAccessEvent(
        accessFromScreen: AccessFromScreenEnum,
        personaInfo: PersonaInfo?
    ): AccountAccessEvent {
        return AccountAccessEvent(
            source = accessFromScreen,
            persona = personaInfo,
            hasDiscounts = flexityRepository.getConfig()?.flexityReaderSettings?.proposalOptions?.filter {
                it.rules?.isEnabled == true
            }
                ?.isNotEmpty() ?: false,
        )
    }

    /**
     * The first true condition decides the entry point, so order matters: a pending deep link
     * beats every other flag, and userJustLoggedOut counts only when the three app flags above it
     * are false. Launch is used when nothing matches.
     */
    fun createWelcomeEvent(userJustLoggedOut: Boolean): WelcomeScreenEvent {
        val entryPoint = when {
            app.isDeepLinkPending -> WelcomeScreenEntryPoint.Deeplink
            app.isDataSyncPending -> WelcomeScreenEntryPoint.Back
            app.isVoiceCallActive -> WelcomeScreenEntryPoint.AppSettings
            userJustLoggedOut -> WelcomeScreenEntryPoint.Logout
            app.isDebugOverlayEnabled -> WelcomeScreenEntryPoint.AuthError
            else -> WelcomeScreenEntryPoint.Launch
        }
        return WelcomeScreenEvent(entryPoint = entryPoint)
    }

    companion object {
        /**
         * Shared by all instances; it logs proposals that are not tracked.
         */
        private val logger: ViaLogger = ViaLogger.getLogger(AnalyticsEventFactory::class.java)
    }

}
