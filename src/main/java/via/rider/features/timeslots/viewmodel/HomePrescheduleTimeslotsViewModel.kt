/*
 * Runs the home-screen flow that validates a prescheduled ride. It decides whether to show the
 * timeslot picker, show the booking-details drawer, or send the preschedule proposal request right
 * away. validatePrescheduledRide is the entry point, and every drawer confirmation callback calls
 * it again, so the same decision repeats until validateImmediately runs. Progress is kept in
 * shared repositories (confirmation flags, the selected timeslot method, the ride schedule) and in
 * the TripStateMachine and RepositoriesContainer singletons. A successful response is dispatched
 * into the state machine, logged to analytics and marks bookedFlow true; errors and loading are
 * surfaced through ProposalFlowsHandler.
 */
package via.rider.features.timeslots.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import via.rider.account.AccountRepository
import via.rider.analytics.UserEngagementTracking
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.booking_details.ui.BookingDetailsDrawerScreen
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase
import via.rider.features.service_area.usecase.IsInServiceAreaPredicate
import via.rider.features.timeslots.analytics.ValidationRideNotAvailableEvent
import via.rider.features.timeslots.analytics.ValidationRideNotAvailableSource
import via.rider.features.timeslots.analytics.ValidationRideNotAvailableType
import via.rider.features.timeslots.ui.TimeslotsPickerDrawerScreen
import via.rider.features.timeslots.usecase.IntermodalFeaturesUseCase
import via.rider.frontend.entity.google.Geometry
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.infra.frontend.error.APIError
import via.rider.managers.ConfigManager
import via.rider.model.FavoriteLabelFormatter
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.ProposalsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.analytics.events.proposal.AnalyticsRideLocation
import via.rider.statemachine.analytics.events.proposal.AnalyticsRideRequestDetails
import via.rider.statemachine.analytics.events.proposal.SetPuDoRequestedPrescheduledRideProposalAnalyticsEvent
import via.rider.statemachine.analytics.states.prescheduling.SchedulerOpenAnalyticsSource
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.util.AddressHistoryUpdater
import via.rider.util.ClientUtil
import via.rider.viewmodel.InterceptedError
import via.rider.viewmodel.ProposalFlowsHandler
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.statemachine.Event
import via.statemachine.analytics.AnalyticsContext

/**
 * Hilt supplies the constructor dependencies; the state machine, repositories container, analytics
 * context and polygon use cases are fetched or built inside the class instead.
 */
@HiltViewModel
class HomePrescheduleTimeslotsViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
    private val proposalsRepository: ProposalsRepository,
    private val scheduleRepository: RideScheduleRepository,
    private val legacyTimeslotsRepository: PreschedulingTimeslotsRepository,
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val drawerRouter: DrawerRouter,
    private val proposalFlowsHandler: ProposalFlowsHandler,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    private val getExtraSupportedFeaturesUseCase: IntermodalFeaturesUseCase,
    private val bookingFlowSessionRepository: BookingFlowSessionRepository,
) : ViewModel() {

    companion object

    /**
     * Both singletons are read once when the view model is built. The state machine receives every
     * dispatched event, including validation responses and back presses.
     */
    private val tripStateMachine = TripStateMachine.getInstance()
    private val repositoriesContainer = RepositoriesContainer.getInstance()
    /**
     * The request's error callback calls proposalFlowsHandler.showError, which is how validation
     * failures reach this flow.
     */
    val errorStateFlow: StateFlow<InterceptedError<out Throwable>?> =
        proposalFlowsHandler.errorStateFlow

    /**
     * validateImmediately calls setProposalLoadingState before each request.
     */
    val loadingFlow: SharedFlow<Unit?> =
        proposalFlowsHandler.loadingFlow

    /** The same error flow under the name the activity's dialog delegates merge. */
    val errorFlow: Flow<InterceptedError<out Throwable>?>
        get() = errorStateFlow

    /**
     * Starts false for every new view model. Only validateImmediately writes it: false before a
     * request, true after a successful response has been handled.
     */
    private val bookedFlowState = MutableStateFlow(false)

    /** True once a validation response arrived and the proposals are booked into the machine. */
    val bookedFlow: Flow<Boolean> = bookedFlowState

    /**
     * The service-area predicate and the polygon lookup both read the repository that
     * PolygonsUpdateDelegateImpl provides. They are used only to build analytics fields.
     */
    private val isInServiceAreaPredicate = IsInServiceAreaPredicate(PolygonsUpdateDelegateImpl.provideRepository())
    private val getPolygonByLocationUseCase = GetPolygonByLocationUseCase(PolygonsUpdateDelegateImpl.provideRepository())
    private val analyticsContext = AnalyticsContext.getInstance()

    /**
     * True when either toggle is on and luggage is not yet confirmed. onLuggageConfirmed sets that
     * flag before it validates again, so after the details drawer's Next this returns false and
     * the flow moves on.
     */
    private fun isTravelReasonOrNotesRequired() =
        (localFeatureToggleRepository.isShowTravelReasonPopup() ||
                localFeatureToggleRepository.isPickupAndDropoffNotesEnabled()) &&
                !proposalFlowHelperRepository.luggageConfirmed

    /**
     * Schedule-only means the timeslot repository offers the schedule booking type but not the
     * immediate one, and passengers are not yet confirmed.
     */
    private fun isScheduleOnlyBooking() =
        legacyTimeslotsRepository.containsScheduleBookingType()
                && !legacyTimeslotsRepository.containsImmediateBookingType()
                && !proposalFlowHelperRepository.passengersConfirmed

    /**
     * The event is dispatched before analytics are sent, so the state and payload that
     * sendSetPuDoRequestedAnalytics reads are whatever the machine holds after handling the
     * response.
     */
    private fun handleValidationResponse(response: ValidatePrescheduledRideResponse) {
        tripStateMachine.dispatch(
            Event.Builder(ValidatePreschedulesRideResponseEvent::class.java)
                .setPayload(response)
        )

        // Passenger count comes from the first proposal only. A null or empty proposal list gives
        // null.
        sendSetPuDoRequestedAnalytics(
            responseUuid = response.uuid,
            passengers = response.proposals?.takeIf { it.isNotEmpty() }?.first()?.rideInfo?.passengers
        )
    }

    private fun sendSetPuDoRequestedAnalytics(responseUuid: String?, passengers: Int?) {
        // A payload exists only while the machine is in a ProposalState. In any other state it is
        // null, and requestThroughDeeplink is reported as "False".
        val payload: ProposalStatePayload? = (tripStateMachine.state as? ProposalState<*>)?.getPayload()
        val originAddressRequest = originDestinationUserSelectionRepository.getOriginSelection()
        val destinationAddressRequest = originDestinationUserSelectionRepository.getDestinationSelection()

        val pickup = originAddressRequest?.latLng
        val pickUpAddress = originAddressRequest?.address
        // When there is no origin selection, the defaults DefaultMapZoomLevel and NotAvailable are
        // reported.
        val pickupSource = originAddressRequest?.source ?: SelectionOption.DefaultMapZoomLevel
        val originLocationSource = originAddressRequest?.locationType ?: LocationSource.NotAvailable

        val dropOff = destinationAddressRequest?.latLng
        val dropoffAddress = destinationAddressRequest?.address
        val destinationSource = destinationAddressRequest?.source ?: SelectionOption.DefaultMapZoomLevel
        val destinationLocationSource = destinationAddressRequest?.locationType ?: LocationSource.NotAvailable
        // Location quality is taken from the destination address only and falls back to
        // APPROXIMATE.
        val destinationLocationQuality = destinationAddressRequest?.address?.locationType
            ?: Geometry.GoogleLocationType.APPROXIMATE

        // Gives the favorite type only for Favorites sources. Any other source, or a missing
        // selection, gives -1.
        val originFavoriteType = originAddressRequest?.locationType?.let {
            if (it is LocationSource.Favorites) it.type else -1
        } ?: -1

        val destinationFavoriteType = destinationAddressRequest?.locationType?.let {
            if (it is LocationSource.Favorites) it.type else -1
        } ?: -1


        // Whether the ride is in the service area is judged from the dropoff point alone.
        val isWithinServiceArea = isInServiceAreaPredicate(dropOff?.googleStyleLatLng)

        // Coordinates are stringified from nullable values, so a missing point is sent as the text
        // "null". A polygon that cannot be found, even with the closest-polygon search, is sent as
        // "-1".
        val analyticsRideLocation = AnalyticsRideLocation(
            doAddress = dropoffAddress?.proposalAddress,
            doLatitude = dropOff?.lat.toString(),
            doLongitude = dropOff?.lng.toString(),
            destinationPolygonId = getPolygonByLocationUseCase.getPolygon(
                latLng = dropOff?.polygonStyleLatLng,
                shouldSearchOnClosest = true
            )?.id?.toString() ?: "-1",
            dropoffFavoritesType = FavoriteLabelFormatter.format(
                (destinationAddressRequest?.locationType as? LocationSource.Favorites)?.type
            ),
            puAddress = pickUpAddress?.proposalAddress,
            puLatitude = pickup?.lat.toString(),
            puLongitude = pickup?.lng.toString(),
            originPolygonId = getPolygonByLocationUseCase.getPolygon(
                latLng = pickup?.polygonStyleLatLng,
                shouldSearchOnClosest = true
            )?.id?.toString() ?: "-1",
            pickupFavoritesType = FavoriteLabelFormatter.format(
                (originAddressRequest?.locationType as? LocationSource.Favorites)?.type
            )
        )

        // Flags are sent as the strings "True"/"False". The source is "kiosk" in kiosk mode and
        // otherwise the literal text "null".
        val analyticsRideRequestDetails = AnalyticsRideRequestDetails(
            isStOnly = if (isWithinServiceArea) "True" else "False",
            requestThroughDeeplink = if (payload?.getProposalDeeplink() != null) "True" else "False",
            source = if (ConfigManager.KioskModeFlags.isKioskModeEnabled()) "kiosk" else "null",
            setPuFlowType = "standard",
            googleLocationType = destinationLocationQuality.name,
        )

        // Collects the parameters gathered so far for this event class and attaches them to the
        // tracked event.
        val eventRegistry = analyticsContext.getParametersForAnalyticsLog(
            SetPuDoRequestedPrescheduledRideProposalAnalyticsEvent::class.java
        )

        UserEngagementTracking.trackEvent(
            SetPuDoRequestedPrescheduledRideProposalAnalyticsEvent(
                responseUuid = responseUuid,
                nPassengers = passengers,
                analyticsRideLocation = analyticsRideLocation,
                analyticsRideRequestDetails = analyticsRideRequestDetails,
                pickupSelectionOption = pickupSource,
                dropOffSelectionOption = destinationSource,
                pickupSelectionType = originLocationSource,
                dropOffSelectionType = destinationLocationSource,
                pickupFavoriteType = originFavoriteType,
                dropOffFavoriteType = destinationFavoriteType,
                accumulatedAnalyticsParams = eventRegistry
            )
        )
    }

    /**
     * The exception is not inspected; any failure sends the machine a back-button event.
     */
    fun onValidationFailed(exception: Exception) {
        dispatchBackButtonClick()
    }

    /**
     * The flag must be set before validatePrescheduledRide runs, or the details drawer would open
     * again.
     */
    fun onLuggageConfirmed() {
        proposalFlowHelperRepository.luggageConfirmed = true
        validatePrescheduledRide()
    }

    fun handleAnnouncement(announcementId: String?) {
        // Known ids map to a not-available type. Any other id, including null, returns without
        // tracking, so "scheduled_time_not_available" logs DEPART_TIMESLOT_NOT_AVAILABLE while
        // "foo" logs nothing.
        val validationRideNotAvailableType = when (announcementId) {
            "scheduled_ride_not_available" -> ValidationRideNotAvailableType.SCHEDULED_NOT_AVAILABLE
            "on_demand_ride_not_available" -> ValidationRideNotAvailableType.ON_DEMAND_NOT_AVAILABLE
            "scheduled_time_not_available" -> ValidationRideNotAvailableType.DEPART_TIMESLOT_NOT_AVAILABLE
            else -> return
        }
        // A confirmed schedule attributes the event to SEARCH; otherwise it is attributed to HOME.
        val source = if (proposalFlowHelperRepository.scheduleConfirmed) {
            ValidationRideNotAvailableSource.SEARCH
        } else {
            ValidationRideNotAvailableSource.HOME
        }

        UserEngagementTracking.trackEvent(
            ValidationRideNotAvailableEvent(source, validationRideNotAvailableType)
        )
    }

    fun showTimeslotsPickerForOnDemandNotAvailable() {
        // Only the on-demand variant resets the booking-flow session before opening the drawer;
        // the prescheduled variant below keeps the existing session.
        bookingFlowSessionRepository.resetSession()
        drawerRouter.showBookingFlowVariant(
            bookingFlowEntrypoint = BookingFlowEntrypoint.OnDemandUnavailable,
            onBack = { dispatchBackButtonClick() },
            onSelected = { validatePrescheduledRide() }
        )
    }

    fun showTimeslotsPickerForPrescheduledNotAvailable() {
        drawerRouter.showBookingFlowVariant(
            bookingFlowEntrypoint = BookingFlowEntrypoint.PrescheduledUnavailable,
            onBack = { dispatchBackButtonClick() },
            onSelected = { validatePrescheduledRide() }
        )
    }

    /**
     * Reopens timeslot selection after an unavailable-timeslot restart of the booking flow. The
     * picker's method starts clean; the time the rider just chose in the schedule step stays.
     */
    fun openTimeslotsSelection() {
        // Only the method is cleared here. The schedule delegate is left untouched, unlike in
        // resetTimeslots.
        legacyTimeslotsRepository.setSelectedTimeslotMethod(null)
        drawerRouter.show(
            TimeslotsPickerDrawerScreen(
                source = SchedulerOpenAnalyticsSource.HOME,
                onBackPressed = { dispatchBackButtonClick() },
                onTimeslotSelected = { validatePrescheduledRide() }
            )
        )
    }

    /**
     * Clears the selected timeslot method and the schedule delegate. Called when the machine
     * leaves the timeslots states.
     */
    fun resetTimeslots() {
        // Clearing both means the next validation treats the schedule as not proposed, so the
        // picker or details drawer may appear again.
        legacyTimeslotsRepository.setSelectedTimeslotMethod(null)
        proposalFlowHelperRepository.resetSchedule()
    }

    /** The booking-details drawer's Next button: the details are confirmed, so validation runs again. */
    fun requestBooking() {
        // Shares the luggage path, so the details requirement is cleared before validation runs
        // again.
        onLuggageConfirmed()
    }

    /** Error callback of the travel reasons form shown in the booking-details drawer. */
    fun errorCallback(exception: Exception) {
        // Delegates to onValidationFailed, which ignores the exception and goes back.
        onValidationFailed(exception)
    }

    /** Back callback of the travel reasons form shown in the booking-details drawer. */
    fun backCallback() {
        // Same back event that every drawer's back handler uses.
        dispatchBackButtonClick()
    }

    fun validateImmediately() {
        // The current origin and destination are written to address history before the request
        // goes out.
        AddressHistoryUpdater.recordSelections(
            originDestinationUserSelectionRepository,
            repositoriesContainer
        )
        // Enabled intermodal features are read synchronously, before the coroutine starts, and
        // passed with the request.
        val intermodalFeatures = getExtraSupportedFeaturesUseCase.getEnabledIntermodalFeatures()

        // A new request is not booked until its own response arrives.
        bookedFlowState.value = false
        // The request runs in viewModelScope and the scope is passed to the repository, so
        // clearing the view model cancels the work.
        viewModelScope.launch {
            proposalFlowsHandler.setProposalLoadingState()
            proposalsRepository.requestPrescheduleProposal(
                this,
                // JWT-authenticated riders send no legacy credentials.
                if (!isUserJwtAuthenticatedUseCase.isAuthenticated()) {
                    // Non-JWT riders send their stored credentials; if none are present, null is
                    // sent.
                    accountRepository.getCredentials().orElse(null)
                } else {
                    null
                },
                clientUtil.getClientDetails(),
                null,
                proposalFlowHelperRepository.getCorePayload(),
                repositoriesContainer.concessionPlusOneResponseManager.getCurrentTypes()?.allPlusOneTypes,
                repositoriesContainer.travelReasonRepository.getLastTravelReason()?.travelReasonText,
                scheduleRepository.rideSchedule,
                legacyTimeslotsRepository.getSelectedTimeslotMethod(),
                null,
                repositoriesContainer.cityRepository.cityInfo?.cityId,
                intermodalFeatures,
                { response: ValidatePrescheduledRideResponse ->
                    handleValidationResponse(response)
                    // Set only after the response has been dispatched and logged, so observers of
                    // bookedFlow see a machine that already holds the proposals.
                    bookedFlowState.value = true
                },
                { error: APIError? ->
                    error?.let { proposalFlowsHandler.showError(it) }
                }
            )
        }
    }

    fun validatePrescheduledRide() {
        // The branches are checked in order, and both drawer branches are skipped once a schedule
        // is proposed. For example, a schedule-only booking with an unproposed schedule gets the
        // timeslot picker first; its callback re-enters here, and the next branch can then open
        // the details drawer before the request is sent.
        when {
            isScheduleOnlyBooking() && !proposalFlowHelperRepository.getScheduleProposed() ->
                drawerRouter.show(
                    TimeslotsPickerDrawerScreen(
                        source = SchedulerOpenAnalyticsSource.HOME,
                        onBackPressed = { dispatchBackButtonClick() },
                        onTimeslotSelected = { validatePrescheduledRide() }
                    )
                )

            isTravelReasonOrNotesRequired() && !proposalFlowHelperRepository.getScheduleProposed() ->
                drawerRouter.show(
                    BookingDetailsDrawerScreen(
                        onBackPressed = { dispatchBackButtonClick() }
                    )
                )

            else -> validateImmediately()
        }
    }

    /**
     * Every back and failure path ends here, leaving the resulting navigation to the trip state
     * machine.
     */
    fun dispatchBackButtonClick() {
        tripStateMachine.dispatch(Event.Builder(ClickActivityBackButtonEvent::class.java))
    }
}
