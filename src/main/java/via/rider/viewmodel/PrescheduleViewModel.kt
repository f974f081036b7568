/*
 * Runs the prescheduled-ride booking flow on top of the trip state machine. onStateChanged looks
 * at each new preschedule state and its request phase, then fires the matching call: city lookup,
 * timeslot methods, timeslots or ride validation. Each success callback feeds its result back in
 * as an event through transitionToState, while request failures land in apiErrorFlow or go to the
 * flows handler. A validate response is rebuilt into a ProposalResponse for
 * handleProposalResponse. After the rider accepts, onPrescheduledRideAccepted either opens a
 * confirmation dialog, whose callbacks reset the flow, book a return or navigate, or goes straight
 * to the next-journeys screen, while the screen observes the processing, refreshing, pickup-reset,
 * booked and error flows.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.Intent
import android.content.res.Resources
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import hinwech.neumunster.R
import java.util.ArrayList
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.activities.nextrides.MyNextJourneysActivity
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.SchedulerImpressionAnalyticsEvent
import via.rider.components.tracking.TrackingRegistry
import via.rider.dialog.PrescheduleApiErrorAction
import via.rider.dialog.PrescheduleConfirmationDialog
import via.rider.eventbus.event.GenericErrorEvent
import via.rider.features.accept_proposals.models.AcceptProposalModel
import via.rider.features.accept_proposals.viewmodel.PrescheduleBookingSuccessModel
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.preschedule_confirmation.ui.DateTimeFormatters2
import via.rider.features.preschedule_confirmation.ui.PrescheduleConfirmationComposeDialog
import via.rider.features.preschedule_confirmation.usecase.DateLabelFormatter
import via.rider.features.preschedule_confirmation.usecase.DateRangeFormatter
import via.rider.features.proposal.di.ProposalFlowsEntryPoint
import via.rider.features.proposal.mapper.ProposalMapper
import via.rider.features.proposal.model.ProposalRetryReason
import via.rider.features.proposal.model.ProposalSectionMap
import via.rider.features.proposal.ui.ProposalDrawerScreen
import via.rider.features.service_area.module.ServiceAreaModule
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase
import via.rider.features.service_area.usecase.IsInServiceAreaPredicate
import via.rider.features.timeslots.usecase.IntermodalFeaturesUseCase
import via.rider.features.upcomingrides.usecase.IsUpcomingRidesInBannerEnabledUseCase
import via.rider.features.upcomingrides.view_model.UpcomingRideItemsViewModelDelegate
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.google.Geometry
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.BookingEtaStatus
import via.rider.frontend.entity.ride.PrescheduledConfirmationType
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.TimeDisplayType
import via.rider.frontend.error.AuthError
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.frontend.response.mapper.PrescheduleTimeWindowFormatter.getTimeWindowSpannableFromPrescheduleResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.managers.ConfigManager
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.model.FavoriteLabelFormatter
import via.rider.model.LocationSource
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SelectionOption
import via.rider.repository.PrescheduleRepository
import via.rider.repository.RideScheduleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.analytics.events.proposal.AnalyticsRideLocation
import via.rider.statemachine.analytics.events.proposal.AnalyticsRideRequestDetails
import via.rider.statemachine.analytics.events.proposal.SetPuDoRequestedPrescheduledRideProposalAnalyticsEvent
import via.rider.statemachine.analytics.states.prescheduling.SchedulerOpenAnalyticsSource
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.GetCityResponseEvent
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProcessingValidatePrescheduleRideResponseStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.TimeslotsStatePayload
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.util.AddressHistoryUpdater
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection
import via.smvvm.ActionEvent
import via.smvvm.StateMachineDelegate
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.AnalyticsContext
import via.statemachine.interfaces.SpecificStateChangeListener
import via.statemachine.utils.ObjectUtils

/**
 * The machine's state type is PrescheduleState. It is also the ProposalHandler whose showProposal
 * turns a chosen proposal into an event, and the overrides at the end supply its error states and
 * request codes, while its back, cancel and transition hooks all return null.
 */
@HiltViewModel
class PrescheduleViewModel : ViaRiderStateMachineViewModel<PrescheduleState<*>>,
        ProposalHandler,
        StateMachineDelegate {
    companion object {
        private val logger = ViaLogger.getLogger(PrescheduleViewModel::class.java)

        /**
         * Same value as android.view.View.GONE; the visibility getters return either this or 0,
         * the value of View.VISIBLE.
         */
        private const val VIEW_GONE = 8
    }

    private val proposalFlowHelperRepository: ProposalFlowHelperRepository
    private val prescheduleRepository: PrescheduleRepository
    private val proposalMapper: ProposalMapper
    private val flowsHandler: ProposalFlowsHandler
    private val originDestinationSelection: OriginDestinationUserSelectionRepository
    private val proposalEventsFlow: SharedFlow<Unit>
    private val errorFlow: StateFlow<InterceptedError<out Throwable>?>
    /**
     * Written by the error callbacks of the city, timeslot-methods and timeslots requests. This
     * class only ever stores errors in it and never sets it back to null. It is exposed both as
     * getApiErrorFlow and as timeslotsNavigationFlow.
     */
    private val apiErrorFlow: MutableStateFlow<APIError?> = MutableStateFlow<APIError?>(null)
    /**
     * Set to true by showProcessing, which the accept, confirmation-action and ASAP paths call;
     * this class itself never calls hideProcessing.
     */
    private val processingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Set to true in onPrescheduledRideAccepted just before the confirmation dialog or the API
     * error action is chosen; this class never sets it back to false.
     */
    private val refreshingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val resetPickupState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * One true per prescheduled ride the rider confirmed. Buffered, so the emit from the accept
     * coroutine never waits for the screen.
     */
    private val rideConfirmedEvents: MutableSharedFlow<Boolean> =
        MutableSharedFlow(extraBufferCapacity = 1)
    private val bookedState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val isUpcomingRidesInBannerEnabledUseCase: IsUpcomingRidesInBannerEnabledUseCase
    private val drawerRouter: DrawerRouter
    private val upcomingRideItemsDelegate: UpcomingRideItemsViewModelDelegate
    private val rideScheduleRepository: RideScheduleRepository
    /**
     * Both formatters serve the confirmation dialog: the date one builds day labels in
     * formatterFor, and the time one formats pickup ranges there and in asapConfirmationBody.
     */
    private val formatPrescheduleDateUseCase: DateLabelFormatter
    private val formatPrescheduleTimeUseCase: DateRangeFormatter
    private val isInServiceAreaPredicate: IsInServiceAreaPredicate
    private val servicePolygonUseCase: GetPolygonByLocationUseCase
    private val analyticsContext: AnalyticsContext
    private val extraSupportedFeaturesUseCase: IntermodalFeaturesUseCase


    /**
     * Dependencies come from two sources: the injected parameters, and entry points or singletons
     * looked up from the application (proposal helper repository, proposal mapper, drawer router,
     * ride schedule repository, analytics context). Each of the two service-area use cases gets
     * its own call to ServiceAreaModule.polygonsUpdateDelegate.
     */
    @Inject
    constructor(
        application: Application,
        proposalFlowsHandler: ProposalFlowsHandler,
        prescheduleRepository: PrescheduleRepository,
        originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
        isUpcomingRidesInBannerEnabledUseCase: IsUpcomingRidesInBannerEnabledUseCase,
        upcomingRideItemsViewModelDelegate: UpcomingRideItemsViewModelDelegate,
        formatPrescheduleDateUseCase: DateLabelFormatter,
        formatPrescheduleTimeUseCase: DateRangeFormatter,
        getExtraSupportedFeaturesUseCase: IntermodalFeaturesUseCase
    ) : super(application) {
        this.flowsHandler = proposalFlowsHandler
        this.prescheduleRepository = prescheduleRepository
        this.originDestinationSelection = originDestinationUserSelectionRepository
        this.isUpcomingRidesInBannerEnabledUseCase = isUpcomingRidesInBannerEnabledUseCase
        this.upcomingRideItemsDelegate = upcomingRideItemsViewModelDelegate
        this.formatPrescheduleDateUseCase = formatPrescheduleDateUseCase
        this.formatPrescheduleTimeUseCase = formatPrescheduleTimeUseCase
        this.extraSupportedFeaturesUseCase = getExtraSupportedFeaturesUseCase
        this.proposalFlowHelperRepository =
            ProposalFlowHelperEntryPoint.repositoryFor(application)
        this.proposalMapper =
            ProposalFlowsEntryPoint.Companion.getEntryPoint(application).getProposalMapper()
        // errorFlow and proposalEventsFlow are the handler's own flows, stored by reference, so
        // their getters hand out the handler's state; nothing in this class writes to either.
        errorFlow = proposalFlowsHandler.errorStateFlow
        proposalEventsFlow = proposalFlowsHandler.loadingFlow
        this.drawerRouter = DrawerRouterProvider.factory.factoryFor(application)
        this.rideScheduleRepository = RideScheduleRepository.getInstance()
        this.isInServiceAreaPredicate =
            IsInServiceAreaPredicate(ServiceAreaModule.polygonsUpdateDelegate())
        this.servicePolygonUseCase =
            GetPolygonByLocationUseCase(ServiceAreaModule.polygonsUpdateDelegate())
        this.analyticsContext = AnalyticsContext.getInstance()
    }

    /**
     * The cast cannot fail at runtime, because the type argument of Class is erased; it only
     * restates the type for the generic return.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(ClassNotFoundException::class)
    override fun getType(): Class<PrescheduleState<*>> {
        return PrescheduleState::class.java as Class<PrescheduleState<*>>
    }

    fun getErrorFlow(): StateFlow<InterceptedError<out Throwable>?> {
        return errorFlow
    }

    fun getProposalFlowHelperRepository(): ProposalFlowHelperRepository {
        return proposalFlowHelperRepository
    }

    fun getProposalEventsFlow(): SharedFlow<Unit> {
        return proposalEventsFlow
    }

    fun getProcessingFlow(): StateFlow<Boolean> {
        return processingFlow
    }

    fun getRefreshingFlow(): StateFlow<Boolean> {
        return refreshingFlow
    }

    /**
     * While RequestingValidatePrescheduledRideState is current, the button reads the
     * confirm_proposal string; in any other state it reads scheduler_set_time_btn_text. The
     * fallback is an ordinary argument, so it is looked up on every call, even when the lambda's
     * text is the one returned.
     */
    fun getConfirmBtnText(): String {
        return getStateOfAnyOrElse<String>(
            listOf<Class<out PrescheduleState<*>>>(RequestingValidatePrescheduledRideState::class.java),
            { state: PrescheduleState<*> ->
                ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.confirm_proposal)
            },
            ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.scheduler_set_time_btn_text)
        )
    }

    /**
     * Visible (0) while timeslots are requested or shown or a validation request is pending; gone
     * (8) in every other state.
     */
    fun getStartFlowButtonVisibility(): Int {
        return getStateOfAnyOrElse<Int>(
            listOf<Class<out PrescheduleState<*>>>(
                PrescheduleTimeslotsState::class.java,
                RequestingTimeslotsState::class.java,
                RequestingValidatePrescheduledRideState::class.java
            ), { state: PrescheduleState<*> ->
                0
            },
            VIEW_GONE
        )
    }

    /**
     * Visible in PrescheduleTimeslotsState. In RequestingTimeslotsState it is visible only for the
     * SCHEDULE_SKELETON or LOADER_SKELETON loader modes, so a requesting state with any other mode
     * yields 8. All remaining states also yield 8. The inner getStateOfAnyOrElse runs first on
     * every call, since it is the fallback argument.
     */
    fun getLoaderVisibility(): Int {
        return getStateOrElse(
            PrescheduleTimeslotsState::class.java, { state: PrescheduleTimeslotsState ->
                0
            },
            getStateOfAnyOrElse<Int>(
                listOf<Class<out PrescheduleState<*>>>(RequestingTimeslotsState::class.java),
                { state: PrescheduleState<*> ->
                    if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON != state.getStatePayload().getBookingFlowStepsLoaderMode()
                        && BookingFlowStepsLoaderMode.LOADER_SKELETON != state.getStatePayload().getBookingFlowStepsLoaderMode()
                    ) VIEW_GONE else 0
                }, VIEW_GONE
            )
        )
    }

    /**
     * True once a prescheduled ride is confirmed, asking for the pickup to be cleared for the next
     * booking; false again after onPickupReset.
     */
    val resetPickupFlow: StateFlow<Boolean>
        get() = resetPickupState

    /**
     * A StateFlow only emits when its value changes, so resetting to false here lets the next
     * confirmation's true reach collectors again.
     */
    fun onPickupReset() {
        resetPickupState.value = false
    }

    fun getApiErrorFlow(): StateFlow<APIError?> {
        return apiErrorFlow
    }

    /**
     * A timeslots, timeslot-methods or city request of the preschedule flow failed: the screen
     * shows the error and starts the booking over.
     */
    val timeslotsNavigationFlow: StateFlow<APIError?>
        get() = apiErrorFlow

    /** True each time a prescheduled ride was confirmed, so the ride's heartbeat is sent at once. */
    val rideConfirmedFlow: SharedFlow<Boolean>
        get() = rideConfirmedEvents

    /**
     * True once the validate response of the chosen time arrived and its proposals are booked into
     * the machine; false again while a new validation is under way.
     */
    val bookedFlow: StateFlow<Boolean>
        get() = bookedState

    fun hideProcessing() {
        processingFlow.value = false
    }

    fun showProcessing() {
        processingFlow.value = true
    }

    /**
     * Passed to the confirmation dialog as its last callback. For a scheduled (non-ASAP) ride it
     * does nothing; for ASAP it resets the proposal flow helper and shows the processing
     * indicator.
     */
    private fun finishAsapFlow(isAsap: Boolean) {
        if (isAsap) {
            proposalFlowHelperRepository.resetFlow()
            showProcessing()
        }
    }

    /**
     * Ends the booking after confirmation. It resets the helper repository and the trip state
     * machine, and closes the drawer only when it currently shows the booking screen. For a
     * scheduled ride it also opens the next-journeys list; an ASAP ride gets the reset but no new
     * screen here.
     */
    private fun navigateToMyNextJourneys(isAsap: Boolean) {
        // The reset clears the ride schedule, so the chosen date is read first.
        val startTime: Date? = repositoriesContainer.getRideScheduleRepository()?.rideSchedule?.startTime
        proposalFlowHelperRepository.resetFlow()
        (getStateMachine() as TripStateMachine).dispatchReset()
        if (drawerRouter.drawerScreenFlow.value is DrawerScreen.Booking) {
            drawerRouter.hide()
        }
        if (!isAsap) {
            val intent: Intent = Intent(
                ViaRiderApplication.getInstance(),
                MyNextJourneysActivity::class.java
            )
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", false)
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", "book_ride")
            // The date extra is added only when a stored schedule had a start time, as epoch
            // milliseconds.
            startTime?.let { d: Date ->
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", d.getTime())
            }
            // Request code 12 is the single code that getRequestCodes reports for this view model.
            sendViewAction(
                ActionEvent(
                    "start_activity",
                    IntentViewActionPayload(intent, 12)
                )
            )
        }
    }

    /**
     * Always shows processing first. For ASAP it opens the proposal's ride details through the
     * upcoming-rides delegate and returns true; for a scheduled ride it returns false without
     * navigating.
     */
    private fun handleProposalClick(isAsap: Boolean, proposal: RideProposal): Boolean {
        showProcessing()
        if (isAsap) {
            upcomingRideItemsDelegate.openRideDetails(proposal)
            return true
        }
        return false
    }

    /**
     * An empty or null bookReturnButtonText means no return trip is offered, so the click does
     * nothing; otherwise the whole response travels with ClickBookReturnEvent.
     */
    private fun onBookReturnClicked(prescheduledRecurringRideResponse: PrescheduledRecurringRideResponse) {
        if (!TextUtils.isEmpty(prescheduledRecurringRideResponse.bookReturnButtonText)) {
            transitionToState(ClickBookReturnEvent::class.java, prescheduledRecurringRideResponse)
        }
    }

    /**
     * The event goes out first, then bookedState flips to true, then analytics are sent. The
     * passenger count comes from the first proposal only: with a null or empty proposals list both
     * are null, while the UUID still comes from the response.
     */
    private fun handleValidateResponse(response: ValidatePrescheduledRideResponse) {
        transitionToState(ValidatePreschedulesRideResponseEvent::class.java, response)
        bookedState.value = true
        val prescheduledProposal: RideProposal? =
            if (response.proposals?.isNotEmpty() == true) response.proposals
                ?.first() else null
        val uuid: String? = response.getUUID()
        val numPassengers: Int? = prescheduledProposal?.getRideInfo()?.getPassengers()
        sendProposalAnalytics(uuid, numPassengers)
    }

    /**
     * A null throwable is ignored entirely, with no error shown and no analytics. Otherwise the
     * handler shows the error and the analytics event is sent with no UUID and no passenger count,
     * which also clears retryReason.
     */
    private fun handleValidationError(throwable: Throwable?) {
        throwable?.let { t: Throwable ->
            flowsHandler.showError(t)
            sendProposalAnalytics(null, null)
        }
    }

    private var proposal: ProposalSectionMap? = null
    /**
     * Set by callers and attached to exactly the next event built in sendProposalAnalytics, which
     * then clears it back to null.
     */
    private var retryReason: ProposalRetryReason? = null

    /**
     * Set the proposal object.
     *
     * @param proposal Proposal
     */
    fun setProposal(proposal: ProposalSectionMap?) {
        this.proposal = proposal
    }

    /**
     * Set the retry reason.
     *
     * @param retryReason Reason to use for analytics
     */
    fun setRetryReason(retryReason: ProposalRetryReason?) {
        this.retryReason = retryReason
    }

    /**
     * Fires ValidatePrescheduledRideResponseProcessedEvent carrying the chosen container, which
     * may be null.
     */
    override fun showProposal(selectedProposal: RideProposalContainer?) {
        transitionToState(
            ValidatePrescheduledRideResponseProcessedEvent::class.java,
            selectedProposal
        )
    }

    /**
     * When the tracking registry's current step is above 0, the flow tracker advances one step. At
     * step 0 or below, the click counts as the first press of the set-time button.
     */
    fun setTimeSlotsButtonSentinel(view: View?) {
        if (TrackingRegistry.getInstance().getCurrentStepNumber() > 0) {
            transitionToState(FlowTrackerNextStepEvent::class.java)
        } else {
            transitionToState(SetTimeSlotsButtonClickEvent::class.java)
        }
    }

    /**
     * The keyboard is hidden before the step advances; a null view passes a null context to
     * KeyboardUtils.
     */
    fun pickupActionSentinel(view: View?) {
        KeyboardUtils.hideKeyboard(view?.context, view)
        transitionToState(FlowTrackerNextStepEvent::class.java)
    }

    /**
     * Runs in viewModelScope because showConfirmationDrawer suspends. The booked ride is added and
     * the pickup-reset and ride-confirmed signals go out before any branching, so they fire on
     * every outcome. After that comes a confirmation dialog, the API error action, or a direct
     * jump to the next-journeys list.
     */
    fun onPrescheduledRideAccepted(
        model: PrescheduleBookingSuccessModel,
        proposal: RideProposal?,
        activity: FragmentActivity
    ) {
        viewModelScope.launch {
            upcomingRideItemsDelegate.addBookedRide(proposal)
            resetPickupState.value = true
            // The flow keeps no replay, so with no collector subscribed the true is dropped. The
            // one-slot buffer lets tryEmit succeed without suspending when a collector is slow.
            rideConfirmedEvents.tryEmit(true)
            val response: PrescheduledRecurringRideResponse = model.response
            // && binds tighter than ||, so this reads as (a current state exists and the response
            // has a title) or no ride schedule is stored. Example: no current state but a stored
            // schedule takes the else branch and opens the next-journeys list.
            if (getCurrentState() != null && !TextUtils.isEmpty(response.title)
                || !rideScheduleRepository.hasRideSchedule()
            ) {
                refreshingFlow.value = true
                // "third_party" proposals always get the non-ASAP dialog, whatever the stored
                // schedule.
                if (proposal?.getProposalType() == "third_party") {
                    showConfirmationDrawer(model, response, activity, false)
                } else {
                    val hasRideSchedule: Boolean = rideScheduleRepository.hasRideSchedule()
                    // hasRideSchedule is read again here. When it is false, the dialog opens in
                    // ASAP mode, since isAsap is passed as !hasRideSchedule. A stored schedule
                    // whose response has pending approval shows the API error action instead of
                    // the dialog.
                    if (hasRideSchedule && response.hasPendingApproval) {
                        showApiErrorDialog(response)
                    } else {
                        showConfirmationDrawer(model, response, activity, !hasRideSchedule)
                    }
                }
            } else {
                // Same navigation as the scheduled path of navigateToMyNextJourneys, with the date
                // extra again holding the stored start time in epoch milliseconds. Unlike that
                // path, it does not close the drawer, and it shows processing afterwards.
                val intent: Intent = Intent(
                    ViaRiderApplication.getInstance(),
                    MyNextJourneysActivity::class.java
                )
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", false)
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", "book_ride")
                val repositoriesContainer: RepositoriesContainer = this@PrescheduleViewModel.repositoriesContainer
                val rideScheduleRepo = repositoriesContainer.getRideScheduleRepository()
                rideScheduleRepo?.rideSchedule?.startTime?.let { d: Date ->
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", d.getTime())
                }
                // The reset clears the ride schedule, so it follows the read of the chosen date.
                getProposalFlowHelperRepository().resetFlow()
                (getStateMachine() as TripStateMachine).dispatchReset()
                sendViewAction(
                    ActionEvent(
                        "start_activity",
                        IntentViewActionPayload(intent, 12)
                    )
                )
                showProcessing()
            }
        }
    }

    /**
     * Reshapes a validate response into a ProposalResponse. Every proposal in the list becomes a
     * container through the mapper. The single main proposal, if any, is tagged
     * "scheduled_rides_v1", shown with a pickup ETA and given the pricing message as its duration.
     * A null response goes straight to the validation error path.
     */
    private fun onValidateResponseReceived(response: ValidatePrescheduledRideResponse?) {
        logger.debug("onValidatePrescheduledRideResponse.onResponse()")
        if (response != null) {
            // Entries of the proposals list must be non-null, and the main proposal must carry
            // ride info; the !! operators throw NullPointerException otherwise.
            val prescheduledProposals: MutableList<RideProposalContainer> =
                ArrayList<RideProposalContainer>()
            response.proposals?.forEach { p: RideProposal? ->
                prescheduledProposals.add(proposalMapper.mapToContainer(p!!))
            }
            val proposal: RideProposal? = response.proposal
            if (proposal != null) {
                proposal.setProposalType("scheduled_rides_v1")
                val rideInfo = proposal.getRideInfo()!!
                rideInfo.setTimeDisplayType(TimeDisplayType.PICKUP_ETA)
                rideInfo.setDuration(response.pricingMessage)
            }
            // The currency code is fixed: Currency.getInstance(Locale.US) yields "USD" whatever
            // the rider's locale.
            val proposalResponse = ProposalResponse(
                response.getUUID(),
                proposal,
                prescheduledProposals,
                null,
                response.pricingMessage,
                Currency.getInstance(Locale.US).getCurrencyCode(),
                0,
                null,
                null,
                response.unavailableProviders,
                response.requestId
            )
            proposalResponse.setHeaderText(response.headerText)
            proposalResponse.setCostDisclaimer(response.costDisclaimer)
            proposalResponse.setFrequencyHeader(response.frequencyHeader)
            // When handleProposalResponse invokes the lambda, a new APIError goes through
            // handleValidationError, so the error is shown and failure analytics are sent.
            handleProposalResponse(proposalResponse) { handleValidationError(APIError()) }
        } else {
            handleValidationError(APIError())
        }
    }

    /**
     * Builds the requested-pickup/dropoff analytics from the current origin and destination
     * selections. Missing data falls back to fixed markers: SelectionOption.None,
     * LocationSource.Unknown, APPROXIMATE geometry, -1 for favorite types and "-1" for polygon
     * ids. Coordinates are stringified from nullable values, so a missing destination yields the
     * text "null" for both lat and lng.
     */
    private fun sendProposalAnalytics(responseUuid: String?, passengers: Int?) {
        val state: State<*>? = getCurrentState()
        var payload: ProposalStatePayload? = null
        // The deeplink flag can only be "True" when the current state is a ProposalState whose
        // payload has a proposal deeplink.
        if (state is ProposalState<*>) {
            payload = state.getPayload()
        }
        val originLocationSelection: UserLocationSelection? = originDestinationSelection.getOriginSelection()
        val destLocationSelection: UserLocationSelection? =
            originDestinationSelection.getDestinationSelection()
        val origin: ViaLatLng? = originLocationSelection?.latLng
        val selectedOriginPoint: SelectionOption =
            originLocationSelection?.source ?: SelectionOption.None
        val originSource: LocationSource =
            originLocationSelection?.locationType ?: LocationSource.Unknown
        val destination: ViaLatLng? = destLocationSelection?.latLng
        val selectedDestPoint: SelectionOption =
            destLocationSelection?.source ?: SelectionOption.None
        val destSource: LocationSource =
            destLocationSelection?.locationType ?: LocationSource.Unknown
        val destLocationGeometryType: Geometry.GoogleLocationType =
            destLocationSelection?.address?.locationType
                ?: Geometry.GoogleLocationType.APPROXIMATE
        val originFavoriteType: Int = (originLocationSelection?.locationType as? LocationSource.Favorites)
            ?.type ?: -1
        val destFavoriteType: Int =
            (destLocationSelection?.locationType as? LocationSource.Favorites)?.type ?: -1
        val isDestInServiceArea: Boolean =
            isInServiceAreaPredicate.invoke(destination?.googleStyleLatLng)
        val rideProposalLocation = AnalyticsRideLocation(
            destLocationSelection?.address?.proposalAddress,
            destination?.lat.toString(),
            destination?.lng.toString(),
            servicePolygonUseCase.findPolygon(destination?.polygonStyleLatLng, true)?.id
                ?.toString() ?: "-1",
            FavoriteLabelFormatter.format((destSource as? LocationSource.Favorites)?.type),
            originLocationSelection?.address?.proposalAddress,
            origin?.lat.toString(),
            origin?.lng.toString(),
            servicePolygonUseCase.findPolygon(origin?.polygonStyleLatLng, true)?.id
                ?.toString() ?: "-1",
            FavoriteLabelFormatter.format((originSource as? LocationSource.Favorites)?.type)
        )
        // Flags are sent as the strings "True" and "False"; the kiosk field is either "kiosk" or
        // the literal string "null".
        val proposalRequestDetails = AnalyticsRideRequestDetails(
            if (isDestInServiceArea) "True" else "False",
            if (payload?.getProposalDeeplink() != null) "True" else "False",
            if (ConfigManager.KioskModeFlags.isKioskModeEnabled()) "kiosk" else "null",
            "standard",
            destLocationGeometryType.name
        )
        val parametersForAnalyticsLog =
            analyticsContext.getParametersForAnalyticsLog(SetPuDoRequestedPrescheduledRideProposalAnalyticsEvent::class.java)
        UserEngagementTracking.trackEvent(
            SetPuDoRequestedPrescheduledRideProposalAnalyticsEvent(
                responseUuid,
                passengers,
                rideProposalLocation,
                proposalRequestDetails,
                selectedOriginPoint,
                selectedDestPoint,
                originSource,
                destSource,
                originFavoriteType,
                destFavoriteType,
                parametersForAnalyticsLog,
                retryReason
            )
        )
        // Cleared after every send, so a retry reason tags one event only.
        retryReason = null
    }

    /**
     * Pushes the requested pickup/dropoff event into the analytics context before each request.
     * The response, even a null one, comes back as PrescheduleTimeslotsResponseEvent, and a
     * failure is stored in apiErrorFlow. sendTimeslotRequests may call this once per method, so
     * several responses can arrive.
     */
    private fun requestTimeslots(
        origin: ViaLatLng?, destination: ViaLatLng?,
        requestedTimeslotMethod: String?
    ) {
        RequestedPickupDropoffEvent.getOrCreate().pushToAnalyticsContext()
        prescheduleRepository.requestTimeslots(
            origin, destination,
            requestedTimeslotMethod,
            { response: PrescheduledTimeslotsResponse? ->
                transitionToState(
                    PrescheduleTimeslotsResponseEvent::class.java, response
                )
            },
            { error: APIError? -> apiErrorFlow.value = error })
    }

    /**
     * Requires both an origin and a destination selection with coordinates; the !! operators throw
     * NullPointerException if either is missing. Success and failure are routed the same way as in
     * requestTimeslots.
     */
    private fun requestTimeslotsMethods() {
        val originLocationSelection: UserLocationSelection? = originDestinationSelection.getOriginSelection()
        val destLocationSelection: UserLocationSelection? =
            originDestinationSelection.getDestinationSelection()
        val origin: ViaLatLng? = originLocationSelection?.latLng
        val destination: ViaLatLng? = destLocationSelection?.latLng
        prescheduleRepository.requestTimeslotsMethods(
            origin!!, destination!!,
            { response: PrescheduledTimeslotsMethodsResponse? ->
                transitionToState(
                    PrescheduleTimeslotsMethodsResponseEvent::class.java, response
                )
            },
            { error: APIError? -> apiErrorFlow.value = error })
    }

    /**
     * With no supported methods, the repository's supported list is cleared and one request goes
     * out with a null method. Otherwise one request goes out per method, with the selections
     * re-read each time. Either way, a request is skipped when origin or destination is not
     * selected, yet the impression event below is still sent.
     */
    private fun sendTimeslotRequests(state: RequestingTimeslotsState) {
        val requestingTimeslotsStatePayload: RequestingTimeslotsStatePayload = state.getPayload()

        val timeslotsMethods: List<String> =
            requestingTimeslotsStatePayload.getSupportedTimeslotsMethods()
        if (ListUtils.isEmpty(timeslotsMethods)) {
            repositoriesContainer
                .getPreschedulingTimeslotsRepository()
                .setSupportedTimeslotMethods(emptyList())
            val originLocationSelection: UserLocationSelection? =
                originDestinationSelection.getOriginSelection()
            val destLocationSelection: UserLocationSelection? =
                originDestinationSelection.getDestinationSelection()
            if (originLocationSelection != null && destLocationSelection != null) {
                requestTimeslots(
                    originLocationSelection.latLng,
                    destLocationSelection.latLng, null
                )
            }
        } else {
            for (requestedTimeslotsMethod in timeslotsMethods) {
                val originLocationSelection: UserLocationSelection? =
                    originDestinationSelection.getOriginSelection()
                val destLocationSelection: UserLocationSelection? =
                    originDestinationSelection.getDestinationSelection()
                if (originLocationSelection != null && destLocationSelection != null) {
                    requestTimeslots(
                        originLocationSelection.latLng,
                        destLocationSelection.latLng,
                        requestedTimeslotsMethod
                    )
                }
            }
        }

        val type: String =
            if (requestingTimeslotsStatePayload.isRebook()) "book_return" else "book_ride"
        val openSource: SchedulerOpenAnalyticsSource =
            SchedulerOpenAnalyticsSource.PRE_BOOKING
        // Prefer "departure", then the first supported method, then "departure" as default
        val availableTimeslotMethod: String =
            timeslotsMethods.firstOrNull { m: String -> m == "departure" }
                ?: timeslotsMethods.firstOrNull()
                ?: "departure"
        // Examples of the method reported: ["x", "departure"] gives "departure", ["x"] gives "x",
        // and an empty list gives "departure". The type is "book_return" for a rebook and
        // "book_ride" otherwise.
        val od: SchedulerImpressionAnalyticsEvent =
            SchedulerImpressionAnalyticsEvent(type, null, openSource, availableTimeslotMethod)
        UserEngagementTracking.trackEvent(od)
    }

    /**
     * Before validating, the analytics context gets the pickup/dropoff event, the selected
     * addresses are recorded into history, and bookedState drops to false. The request runs in
     * viewModelScope once the WhoAmI user is delivered, using the state captured at call time.
     */
    private fun sendValidateRequest(currentState: RequestingValidatePrescheduledRideState) {
        RequestedPickupDropoffEvent.getOrCreate().pushToAnalyticsContext()
        AddressHistoryUpdater.recordSelections(
            originDestinationSelection,
            repositoriesContainer
        )
        bookedState.value = false
        observeWhoAmI { u: WhoAmI? ->
            viewModelScope.launch {
                flowsHandler.validatePrescheduledRide(
                    u,
                    currentState,
                    extraSupportedFeaturesUseCase,
                    { response: ValidatePrescheduledRideResponse -> handleValidateResponse(response) },
                    { error: Throwable? -> handleValidationError(error) }
                )
            }
        }
    }

    /**
     * Gathers what the compose dialog needs from the accepted proposal and the recurring-ride
     * response, then shows it through the activity's dialog manager. Pickup timestamps arrive in
     * seconds and are multiplied by 1000, so 60 becomes 60000 ms; a null timestamp stays null. The
     * four trailing lambdas wire the dialog's book-return, navigation, proposal-click and finish
     * actions back into this view model.
     */
    private suspend fun showConfirmationDrawer(
        bookingSuccessModel: PrescheduleBookingSuccessModel,
        prescheduledRecurringRideResponse: PrescheduledRecurringRideResponse,
        activity: FragmentActivity,
        isAsap: Boolean
    ) {
        val acceptProposalModel: AcceptProposalModel = bookingSuccessModel.acceptProposalModel
        val proposal: RideProposal = acceptProposalModel.selectedProposal.getProposal()
        val providerType: String? = proposal.getProposalType()
        val proposalUuid: String? = proposal.getProposalUUID()
        val passengers: Int? = proposal.getRideInfo()!!.getPassengers()
        val isBannerEnabled: Boolean = isUpcomingRidesInBannerEnabledUseCase.isEnabled()
        val fromEpochMs: Long? =
            prescheduledRecurringRideResponse.pickupStartTimestamp?.let { startTimestamp: Number ->
                startTimestamp.toLong() * 1000L
            }
        // For ASAP, the generic title needs a HighEta status and the upcoming-rides banner
        // enabled. For a scheduled ride, it depends only on the provider type being
        // "multi_providers" or "multi_leg_public_transportation".
        val showGenericTitle: Boolean = if (isAsap) {
            prescheduledRecurringRideResponse.bookingEtaStatus == BookingEtaStatus.HighEta && isBannerEnabled
        } else {
            providerType == "multi_providers" || providerType == "multi_leg_public_transportation"
        }
        val dialogManager: DialogManager =
            DialogManagerProvider.dialogManagerFor(activity)
        val confirmationTitle: String? = confirmationTitleFor(prescheduledRecurringRideResponse, isAsap)
        val toEpochMs: Long? =
            prescheduledRecurringRideResponse.pickupEndTimestamp?.let { endTimestamp: Number ->
                endTimestamp.toLong() * 1000L
            }
        // Falls back to an empty string when the recurring series, its details or its origin
        // address is absent.
        val dropoffOrigin: String =
            (prescheduledRecurringRideResponse
                .prescheduledRecurringSeries
                ?.prescheduledRecurringSeriesDetails
                ?.origin?.geocodedAddress
                ?: "")
        // Always false for ASAP, since the text checked is forced to null; for a scheduled ride it
        // is true exactly when bookReturnButtonText is non-empty.
        val isReserved: Boolean =
            !TextUtils.isEmpty(if (isAsap) null else prescheduledRecurringRideResponse.bookReturnButtonText)
        val timeLabelText: String =
            confirmationTimeText(prescheduledRecurringRideResponse, isAsap)
        // The server's button text wins; only a null value falls back to the
        // preschedule_confirmation_done string.
        val responseButtonText: String = prescheduledRecurringRideResponse.responseButtonText
            ?: ViaRiderApplication.getInstance().getString(R.string.preschedule_confirmation_done)
        val showIntermodalDisclaimer: Boolean = bookingSuccessModel.showRecurringIntermodalDisclaimer
        val formatters2: DateTimeFormatters2 = formatterFor(fromEpochMs)
        val composeDialog: PrescheduleConfirmationComposeDialog =
            PrescheduleConfirmationComposeDialog(
                activity,
                confirmationTitle,
                providerType,
                proposalUuid,
                passengers,
                showGenericTitle,
                timeLabelText, fromEpochMs, toEpochMs, dropoffOrigin, isReserved,
                prescheduledRecurringRideResponse.bookReturnButtonText,
                responseButtonText, showIntermodalDisclaimer, formatters2,
                isAsap,
                { this.onBookReturnClicked(prescheduledRecurringRideResponse) },
                { this.navigateToMyNextJourneys(isAsap) },
                { this.handleProposalClick(isAsap, proposal) },
                { this.finishAsapFlow(isAsap) }
            )
        dialogManager.showComposeDialog(
            activity,
            composeDialog,
            false
        )
    }

    /**
     * ASAP rides get the formatted ETA sentence. Scheduled rides get the time window, flattened
     * with toString, which drops any spans.
     */
    private suspend fun confirmationTimeText(response: PrescheduledRecurringRideResponse, isAsap: Boolean): String {
        if (isAsap) {
            return asapConfirmationBody(response)
        } else {
            return getTimeWindowSpannableFromPrescheduleResponse(response).toString()
        }
    }

    /**
     * The action's callback routes the rider's choice to handleConfirmationAction with the same
     * response, and the screen receives the action as a "show_api_error_action" view action.
     */
    private fun showApiErrorDialog(response: PrescheduledRecurringRideResponse) {
        val action: PrescheduleApiErrorAction = PrescheduleApiErrorAction.create(response) {
                t: PrescheduleConfirmationDialog.ConfirmationType ->
            this.handleConfirmationAction(
                response,
                t
            )
        }
        sendViewAction(ActionEvent("show_api_error_action", action))
    }

    /**
     * The body string follows the same ASAP rule as showGenericTitle: HighEta with the banner
     * enabled selects the high-ETA text. Null timestamps are dropped and the rest are converted
     * from seconds to milliseconds. A start of 120 with no end gives [120000] and
     * formatDateRange(120000, null); with only an end, that end is passed as the start; with
     * neither, an empty string is the format argument.
     */
    private suspend fun asapConfirmationBody(response: PrescheduledRecurringRideResponse): String {
        val title: Int =
            if (response.bookingEtaStatus == BookingEtaStatus.HighEta && isUpcomingRidesInBannerEnabledUseCase.isEnabled()
            ) R.string.scheduleRideConfirmationHighEtaBody else R.string.scheduleRideConfirmationNormalEtaBody
        val times: List<Long> =
            listOf(response.pickupStartTimestamp, response.pickupEndTimestamp)
                .filterNotNull()
                .map { time: Long -> TimeUnit.SECONDS.toMillis(time) }
        val times2: String = (if (times.isEmpty()) null else formatPrescheduleTimeUseCase.formatDateRange(
            times[0], times.getOrNull(1)
        )) ?: ""
        return getApplication<Application>().getString(title, times2)
    }

    /**
     * Processing is shown first in every case. BOOK_RETURN fires ClickBookReturnEvent and returns
     * without resetting the flow. Any other choice resets the flow at the end, and a RESERVED
     * confirmation without pending approval first opens the next-journeys list with the stored
     * start date.
     */
    private fun handleConfirmationAction(
        prescheduledRecurringRideResponse: PrescheduledRecurringRideResponse,
        confirmationType: PrescheduleConfirmationDialog.ConfirmationType
    ) {
        showProcessing()
        if (PrescheduleConfirmationDialog.ConfirmationType.BOOK_RETURN == confirmationType) {
            transitionToState(
                ClickBookReturnEvent::class.java,
                prescheduledRecurringRideResponse
            )
            return
        }
        if (prescheduledRecurringRideResponse.confirmationType == PrescheduledConfirmationType.RESERVED && !prescheduledRecurringRideResponse.hasPendingApproval) {
            val intent: Intent = Intent(
                ViaRiderApplication.getInstance(),
                MyNextJourneysActivity::class.java
            )
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", false)
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", "book_ride")
            prescheduledRecurringRideResponse.pickupStartTimestamp
            val repositoriesContainer: RepositoriesContainer = this@PrescheduleViewModel.repositoriesContainer
            val rideScheduleRepository = repositoriesContainer.getRideScheduleRepository()
            rideScheduleRepository?.rideSchedule?.startTime?.let { d: Date ->
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", d.getTime())
            }
            sendViewAction(
                ActionEvent(
                    "start_activity",
                    IntentViewActionPayload(intent, 12)
                )
            )
        }
        proposalFlowHelperRepository.resetFlow()
    }

    /**
     * The day-label flag says whether the pickup start is today, not whether the label's own
     * millis are; with a null start it is false. The range formatter passes both ends through
     * unchanged.
     */
    private fun formatterFor(pickupStartMillis: Long?): DateTimeFormatters2 {
        return DateTimeFormatters2(
            { resources: Resources, millis: Long ->
                formatPrescheduleDateUseCase.formatDayLabel(
                    resources,
                    millis,
                    pickupStartMillis != null && DateUtils.isToday(pickupStartMillis)
                )
            },
            { millis: Long, endMillis: Long? -> formatPrescheduleTimeUseCase.formatDateRange(millis, endMillis) }
        )
    }

    /**
     * ASAP always uses the fixed booking-confirmed title; scheduled rides use the server's title,
     * which may be null.
     */
    private fun confirmationTitleFor(response: PrescheduledRecurringRideResponse, isAsap: Boolean): String? {
        if (isAsap) {
            return getApplication<Application>().getString(R.string.scheduleRideConfirmationBookingConfirmedTitle)
        }
        return response.title
    }

    /**
     * The stored ride schedule is cleared before either outcome. An AuthError becomes an
     * AuthErrorEvent for the state machine; every other error is posted on busProvider2 as a
     * GenericErrorEvent.
     */
    fun handleApiError(apiError: Throwable) {
        RepositoriesContainer.getInstance().getRideScheduleRepository().clear()
        if (apiError is AuthError) {
            transitionToState(AuthErrorEvent::class.java, apiError)
        } else {
            busProvider2.post(GenericErrorEvent())
        }
    }

    /**
     * The base class still handles the result; this override then reports false regardless of what
     * it did.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        super.onActivityResult(requestCode, resultCode, data)
        return false
    }

    /**
     * The zoom-timer check is skipped on exit notifications, but the branches after it run for
     * every change type. Each requesting state is keyed on its payload's request phase, so one
     * state class triggers either the city lookup or the actual request, depending on that phase.
     */
    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        if (SpecificStateChangeListener.StateChangeType.STATE_EXITED != stateChangeType) {
            val statePayload: Any? = newState.getStatePayload()
            // isExactInstanceOfAny matches PrescheduleProposalsListState itself, not its
            // subclasses, and only when its payload asks for the zoom timer.
            if (statePayload is PrescheduleStatePayload && statePayload.isStartZoomChangeTimer() && ObjectUtils.isExactInstanceOfAny(
                    newState, PrescheduleProposalsListState::class.java
                )
            ) {
                // After 2000 ms on the main thread, the drawer is checked again. If the proposal
                // drawer was replaced meanwhile, the flag is cleared on whichever preschedule
                // state is current then, which need not be the one that started the timer.
                ActivityUtil.scheduleOnMainThread({
                    // Only advance to the next state while the proposal drawer is still shown
                    if (drawerRouter.drawerScreenFlow.value is ProposalDrawerScreen) {
                        getStateMachine().dispatch(
                            Event.Builder(PrescheduleProposalZoomTimerFinishedEvent::class.java)
                        )
                    } else {
                        val state: PrescheduleState<*>? = getCurrentState()
                        val payload: PrescheduleStatePayload? = state?.getPayload()
                        payload?.setStartZoomChangeTimer(false)
                    }
                }, 2000L)
            }
        }
        // Entering the start state clears the ride schedule only when coming from outside the
        // preschedule states. A null previous state counts as outside, because isInstance(null) is
        // false. The flow then advances one tracker step at once.
        if (newState is StartPrescheduleFlowState) {
            if (!PrescheduleState::class.java.isInstance(previousState)) {
                repositoriesContainer.getRideScheduleRepository().clear()
            }
            transitionToState(FlowTrackerNextStepEvent::class.java)
            return
        }
        if (newState is RequestingTimeslotsMethodsState) {
            val methodsPayload = newState.getStatePayload() as RequestingTimeslotsMethodsStatePayload
            when (methodsPayload.getRequestPhase()) {
                // The city lookup uses only the origin's coordinates. Its response comes back as
                // GetCityResponseEvent, and a failure goes to apiErrorFlow. Phases other than the
                // two listed do nothing.
                RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_GET_CITY ->
                    requestGetCity(
                        originDestinationSelection.getOriginSelection()?.latLng,
                        { response: Any? ->
                            transitionToState(
                                GetCityResponseEvent::class.java, response
                            )
                        },
                        { error: APIError? -> apiErrorFlow.value = error })
                RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_TIMESLOTS_METHODS ->
                    requestTimeslotsMethods()
                else -> {}
            }
        } else if (newState is RequestingTimeslotsState) {
            val requestingTimeSlotsStatePayload =
                newState.getStatePayload() as RequestingTimeslotsStatePayload
            when (requestingTimeSlotsStatePayload.getRequestPhase()) {
                RequestingTimeslotsStatePayload.RequestPhase.SEND_GET_CITY ->
                    requestGetCity(
                        originDestinationSelection.getOriginSelection()?.latLng,
                        { response: GetCityResponse ->
                            transitionToState(
                                GetCityResponseEvent::class.java, response
                            )
                        },
                        { error: APIError? -> apiErrorFlow.value = error })
                RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS ->
                    sendTimeslotRequests(newState)
                else -> {}
            }
        } else if (newState is PrescheduleTimeslotsState && previousState !is PrescheduleTimeslotsState) {
            // Runs only on the first entry into the timeslots state, not on moves between
            // timeslots states. Non-empty responses are merged into the repository map, where
            // putAll replaces entries that have the same key.
            val timeslotsPayload =
                newState.getStatePayload() as TimeslotsStatePayload
            if (timeslotsPayload.getTimeslotsResponses() != null) {
                val responses: HashMap<String, PrescheduledTimeslotsResponse>? =
                    timeslotsPayload.getTimeslotsResponses()
                if (responses != null && !responses.isEmpty()) {
                    repositoriesContainer
                        .getPreschedulingTimeslotsRepository()
                        .getResponseMap().putAll(responses)
                }
            }
        } else {
            // These checks use the machine's current state rather than newState's class; the
            // validate request casts newState, so the two must agree.
            if (isCurrentState(RequestingValidatePrescheduledRideState::class.java)) {
                sendValidateRequest(newState as RequestingValidatePrescheduledRideState)
                return
            }
            if (isCurrentState(ProcessingValidatePrescheduleRideResponseState::class.java)) {
                // A state without a response yields null, which onValidateResponseReceived treats
                // as a validation error.
                val response: ValidatePrescheduledRideResponse? =
                    getStateOrElse(
                        ProcessingValidatePrescheduleRideResponseState::class.java, {
                                state: ProcessingValidatePrescheduleRideResponseState ->
                            (state.getPayload() as ProcessingValidatePrescheduleRideResponseStatePayload)
                                .getValidatePrescheduledRideResponse()
                        },
                        null
                    )
                onValidateResponseReceived(response)
            }
        }
    }

    /**
     * Only PrescheduleTimeslotsErrorState is reported as an error state.
     */
    override fun getErrorStates(): List<Class<*>> {
        return listOf<Class<*>>(
            PrescheduleTimeslotsErrorState::class.java
        )
    }

    /**
     * Matches the request code 12 used by every MyNextJourneysActivity launch in this class.
     */
    override fun getRequestCodes(): List<Int> {
        return listOf(12)
    }

    /**
     * No back event, cancel event or transition data is supplied for any state; all three hooks
     * return null.
     */
    override fun getBackEvent(fromState: State<*>?): Class<out Event<*>>? {
        return null
    }

    override fun getCancelEvent(fromState: State<*>): Class<out Event<*>>? {
        return null
    }

    override fun getTransitionData(fromState: State<*>, fromEvent: Class<out Event<*>>): Any? {
        return null
    }
}
