package via.rider.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State as ComposeState
import androidx.compose.runtime.mutableStateOf
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import hinwech.neumunster.R
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import via.rider.activities.RiderActivity
import via.rider.activities.multileg.usecase.IsInterModalUseCase
import via.rider.activities.multileg.MultiLegData
import via.rider.activities.multileg.usecase.JourneyLegChecker
import via.rider.common.analytics.IsRideConsideredForNowUseCase
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.features.accept_proposals.models.AcceptProposalModel
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.dialog.ProposalDialogHelper
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.ui.markers.LocationSelectionMarkers
import via.rider.features.map.usecases.GetOriginDestinationMarkersUseCase
import via.rider.features.payments.providers.PaymentClientsContainer
import via.rider.features.payments.usecase.ConfirmPaymentUseCase
import via.rider.features.price_breakdown.PriceBreakdownArgs
import via.rider.features.proposal.analytics.AnalyticsProposalData
import via.rider.features.proposal.analytics.ExternalProviderBookingRedirectClickEvent
import via.rider.features.proposal.analytics.ProposalAnalyticsMapper
import via.rider.features.proposal.analytics.ProposalClickEvent
import via.rider.features.proposal.analytics.ProposalClickType
import via.rider.features.proposal.mapper.PassengerStateMapper
import via.rider.features.proposal.mapper.PrescheduledProposalMapper
import via.rider.features.proposal.mapper.ProposalBadgeMapper
import via.rider.features.proposal.model.BaseProposalType
import via.rider.features.proposal.model.ExpiredProposalModel
import via.rider.features.proposal.model.ProposalButtonModel
import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.model.ProposalId
import via.rider.features.proposal.model.ProposalPassenger
import via.rider.features.proposal.model.ProposalSchedule
import via.rider.features.proposal.model.ProposalSectionMap
import via.rider.features.proposal.zoom.ZoomTarget
import via.rider.features.timer.TimerState
import via.rider.features.trip_details.ui.options.OptionsDialog
import via.rider.features.trip_details.ui.options.OptionsSettings
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.ZoomButtonModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.extra_passengers.state.MultiPassengerState
import via.rider.frontend.entity.location.EnteredLocation
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.infra.logging.ViaLogger
import via.rider.model.PaymentFlowData
import via.rider.model.PaymentVerificationRequest
import via.rider.model.payments.PaymentRequest
import via.rider.repository.RideScheduleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegRequestProposalEvent
import via.rider.statemachine.states.proposal.IProposalsListState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.analytics.AnalyticsLogger
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * The proposals drawer: the proposal sections of the current preschedule response, the selected
 * proposal, its countdown, the map elements of the selected proposal and the booking of it
 * (payment verification, then the accept model handed to the map screen).
 *
 * Shared by the drawer composables, the trip details screens and the legacy data-bound booking
 * views, so it is also a data-binding [Observable].
 */
@HiltViewModel
class ProposalViewModel @Inject constructor(
    application: Application,
    private val proposalFlowsHandler: ProposalFlowsHandler,
    private val confirmPaymentUseCase: ConfirmPaymentUseCase,
    private val originDestinationRepository: OriginDestinationUserSelectionRepository,
) : ViaRiderStateMachineViewModel<ProposalState<*>>(application), MapViewModel, OptionsDialogHost, Observable {

    internal val logger: ViaLogger = ViaLogger.getLogger(ProposalViewModel::class.java)

    internal val originDestinationMarkersUseCase: GetOriginDestinationMarkersUseCase by lazy {
        GetOriginDestinationMarkersUseCase(TripStateMachine.getInstance(), originDestinationRepository, LocationSelectionMarkers())
    }

    private val analyticsMapper = ProposalAnalyticsMapper(IsRideConsideredForNowUseCase(), IsInterModalUseCase())

    // region errors and loading

    /** Errors of the proposal flow, shared with the preschedule flow; null once handled. */
    val errorFlow: StateFlow<InterceptedError<out Throwable>?> = proposalFlowsHandler.errorStateFlow

    /** The generic errors of [errorFlow], for the proposal error dialog. */
    fun getDialogEvents(): Flow<InterceptedError.GenericErrorWrapper?> =
        errorFlow.filterIsInstance<InterceptedError.GenericErrorWrapper?>()

    private val loading = MutableStateFlow(false)

    /** True while a booking is being verified or proposals are requested again. */
    val loadingFlow: StateFlow<Boolean> = loading.asStateFlow()

    /** The same loading flag, for the footer composable. */
    val isLoadingState: ComposeState<Boolean>
        get() = loadingComposeState
    private val loadingComposeState = mutableStateOf(false)

    // endregion

    // region proposals

    private val sections = MutableStateFlow(ProposalSectionMap(null))
    val proposalSections: StateFlow<ProposalSectionMap> = sections.asStateFlow()

    private val rawProposals = MutableStateFlow<List<RideProposal>>(emptyList())

    /** The proposals of the current response, in the order the server sent them. */
    val proposalsListFlow: StateFlow<List<RideProposal>> = rawProposals.asStateFlow()

    private val selectedCard = MutableStateFlow<ProposalCardUIModel?>(null)
    val selectedProposal: StateFlow<ProposalCardUIModel?> = selectedCard.asStateFlow()
    val proposalIdEvents: Flow<ProposalId?> = selectedCard.map { it?.proposalId }

    private val selectedContainer = MutableStateFlow<RideProposalContainer?>(null)
    val selectedProposalContainer: StateFlow<RideProposalContainer?> = selectedContainer.asStateFlow()

    private val button = MutableStateFlow(defaultButton())
    val buttonState: StateFlow<ProposalButtonModel> = button.asStateFlow()

    private val passengers = MutableStateFlow(ProposalPassenger(1, MultiPassengerState, false))
    val passengerState: StateFlow<ProposalPassenger> = passengers.asStateFlow()

    /** What the schedule chip of the footer shows; a city that does not preschedule rides gets none (as ScheduleProposalMapper). */
    val paymentStateModel: ProposalSchedule
        get() {
            val rideSchedule = RideScheduleRepository.getInstance().rideSchedule
            return ProposalSchedule(
                text = rideSchedule?.formattedTime ?: application().getString(R.string.now),
                isSchedulingEnabled = RepositoriesContainer.getInstance().featureToggleRepository.allowPreschedulingRides(),
                isScheduledForNow = rideSchedule?.startTime == null,
                isSelected = false,
            )
        }

    /** The price breakdown page to show, or null while none is open. */
    val priceBreakdownState: MutableState<PriceBreakdownArgs?> = mutableStateOf(null)

    private val routeVisibility = mutableStateOf(false)

    /** Whether the selected proposal can show its route. */
    val routeVisibilityState: ComposeState<Boolean>
        get() = routeVisibility

    private val pendingProposal = mutableStateOf(false)

    /** Whether there is a proposal to book. */
    val hasPendingProposal: ComposeState<Boolean>
        get() = pendingProposal

    private val intermodalRide = mutableStateOf(false)
    val intermodalRideState: ComposeState<Boolean>
        get() = intermodalRide

    private val oneTapBooking = mutableStateOf(false)

    /** One-tap booking: the trip details footer books the selected proposal directly. */
    val oneTapBookingState: ComposeState<Boolean>
        get() = oneTapBooking

    /** The on-demand proposal request shown, or null for a scheduled ride. */
    var proposalRequest: RideProposalContainer? = null
        private set

    /** What the trip details analytics report about the proposal opened. */
    data class ProposalAnalyticsData(
        val sessionId: String?,
        val proposalContainer: RideProposalContainer?,
        val proposalsCount: Int?,
        val selectedProposalIndex: Int?,
    )

    var proposalAnalyticsData: ProposalAnalyticsData? = null
        private set

    private val expiredEvents = MutableStateFlow<ExpiredProposalModel?>(null)

    /** A selected proposal that expired before it was booked; null once the dialog is dismissed. */
    val proposalExpiredEvents: StateFlow<ExpiredProposalModel?> = expiredEvents.asStateFlow()

    private val multiLegDrawer = MutableSharedFlow<MultiLegData>(extraBufferCapacity = 1)

    /** Trip details to open for a proposal. */
    val multiLegDrawerFlow: SharedFlow<MultiLegData> = multiLegDrawer.asSharedFlow()

    private val paymentVerification = MutableStateFlow<PaymentVerificationRequest?>(null)

    /** A booking whose payment must be verified by the activity. */
    val paymentVerificationFlow: StateFlow<PaymentVerificationRequest?> = paymentVerification.asStateFlow()

    private val acceptProposal = MutableStateFlow<AcceptProposalModel?>(null)

    /** A verified booking, ready to be accepted. */
    val acceptProposalFlow: StateFlow<AcceptProposalModel?> = acceptProposal.asStateFlow()

    private val openExternalApp = MutableStateFlow<String?>(null)

    /** A deep link of an outside provider to open. */
    val openExternalAppFlow: StateFlow<String?> = openExternalApp.asStateFlow()

    // endregion

    // region timers

    private val timer = MutableStateFlow(TimerState())
    private var timerJob: Job? = null

    /** The countdown of the proposals list; the list stops reacting once it is expired. */
    val proposalsTimer: StateFlow<TimerState> = timer.asStateFlow()

    /** The same countdown, shown in the footer. */
    val footerTimer: StateFlow<TimerState> = timer.asStateFlow()

    /** The same countdown, shown in the trip details footer. */
    val timerState: StateFlow<TimerState> = timer.asStateFlow()

    // endregion

    // region map

    override val zoomState: MutableStateFlow<ZoomState> = MutableStateFlow(ZoomState.NoZoomState)
    private val zoomTarget = MutableStateFlow<ZoomTarget>(ZoomTarget.ZoomNone)
    private val mapElements = MutableStateFlow<MapElementsModelsContainer?>(null)

    // endregion

    private val optionsSettings = MutableStateFlow<OptionsSettings?>(null)
    private var prescheduleViewModelLiveData = MutableLiveData<PrescheduleViewModel>()
    private var bookingMarkersViewModelLiveData = MutableLiveData<BookingMarkersViewModel>()
    private val propertyCallbacks = PropertyChangeRegistry()
    private var shownResponse: Any? = null

    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType,
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        if (newState is PrescheduleProposalsListState) {
            val payload = newState.payload
            val response = payload?.validatePrescheduledRideResponse
            // The list state is published again on every change of its payload; only a new
            // response is mapped and restarts the countdown.
            if (response != null && response !== shownResponse) {
                shownResponse = response
                val proposals = listOfNotNull(response.proposal) + response.proposals.orEmpty()
                val mapped = PrescheduledProposalMapper(
                    application().resources,
                    true,
                    ProposalBadgeMapper(application().resources, IsInterModalUseCase(), JourneyLegChecker()),
                ).mapPrescheduledRide(
                    response,
                    RideScheduleRepository.getInstance().rideSchedule ?: RideSchedule(),
                    originDestinationRepository.getOriginSelection(),
                    originDestinationRepository.getDestinationSelection(),
                    null,
                )
                onProposalsReceived(mapped, proposals, payload.selectedProposalContainer)
            }
        } else if (newState !is PrescheduleState<*>) {
            stopCounting()
            shownResponse = null
            setLoading(false)
        }
        notifyChange()
    }

    /**
     * Shows [sectionMap], built from [proposals]; the first card is selected unless [selected]
     * names another one.
     */
    fun onProposalsReceived(
        sectionMap: ProposalSectionMap,
        proposals: List<RideProposal>,
        selected: RideProposalContainer? = null,
    ) {
        rawProposals.value = proposals
        sections.value = sectionMap
        setLoading(false)
        expiredEvents.value = null
        val cards = sectionMap.values.flatten().filterIsInstance<ProposalCardUIModel>()
        val selectedCard = cards.firstOrNull { it.proposalId.matchesProposal(selected?.proposal) }
            ?: sectionMap.findFirstMatching()
        pendingProposal.value = selectedCard != null
        selectProposal(selectedCard)
        startTimer(proposals.firstNotNullOfOrNull { it.timeToExpiry }?.toInt())
    }

    /** The list shows [sectionMap]: the proposals count and index of the selection are kept for analytics. */
    fun onSectionsChanged(sectionMap: ProposalSectionMap) {
        val cards = sectionMap.values.flatten().filterIsInstance<ProposalCardUIModel>()
        val index = cards.indexOfFirst { it.proposalId == selectedCard.value?.proposalId }.takeIf { it >= 0 }
        proposalAnalyticsData = ProposalAnalyticsData(
            sessionId = cards.firstOrNull()?.requestId,
            proposalContainer = selectedContainer.value,
            proposalsCount = cards.size,
            selectedProposalIndex = index,
        )
    }

    fun onScreenStarted() {
        logger.debug("Proposal drawer started")
        selectedCard.value?.let { mapElementsRequest(zoomTarget.value, it, mapElements.value, true) }
    }

    /** The rider tapped a card: it becomes the selected proposal. */
    fun onProposalTap(proposal: ProposalCardUIModel) {
        AnalyticsLogger.log(ProposalClickEvent(proposal.proposalId.proposalUuid))
        selectProposal(proposal)
    }

    fun onProposalAction(clickType: ProposalClickType, proposal: ProposalCardUIModel?) {
        val card = proposal ?: return
        when (clickType) {
            ProposalClickType.SHOW_ROUTE_BUTTON_CLICK -> openTripDetails(card)
            ProposalClickType.BOOK_BUTTON_CLICK -> book(card)
        }
    }

    private fun selectProposal(card: ProposalCardUIModel?) {
        selectedCard.value = card
        val container = card?.let(::containerOf)
        selectedContainer.value = container
        proposalRequest = container?.takeIf { card != null && card.pickupTimeConfig == null && !card.isPrebookingRide }
        button.value = card?.proposalButtonModel ?: defaultButton()
        routeVisibility.value = container?.proposal?.canShowRoute() == true
        intermodalRide.value = (card?.legsPreview?.size ?: 0) > 1
        passengers.value = PassengerStateMapper(RepositoriesContainer.getInstance().featureToggleRepository).buildProposalPassenger(
            null, container?.proposal?.rideInfo?.passengers ?: passengers.value.passengerCount,
        )
        val target = card?.let { ZoomTarget.ZoomOnOriginAndDestination(it.originLatLng, it.destinationLatLng) } ?: ZoomTarget.ZoomNone
        zoomTarget.value = target
        zoomState.value = zoomStateFor(target, card)
        mapElementsRequest(target, card, mapElements.value, true)
        notifyChange()
    }

    private fun containerOf(card: ProposalCardUIModel): RideProposalContainer? =
        rawProposals.value.firstOrNull { card.proposalId.matchesProposal(it) }?.let(analyticsMapper::containerFor)

    fun setSelectedProposal(container: RideProposalContainer?) {
        selectedContainer.value = container
    }

    private fun openTripDetails(card: ProposalCardUIModel) {
        val container = containerOf(card)
        val proposal = container?.proposal
        val cards = sections.value.values.flatten().filterIsInstance<ProposalCardUIModel>()
        multiLegDrawer.tryEmit(
            MultiLegData(
                proposalUUID = card.proposalId.proposalUuid,
                passengersCount = proposal?.rideInfo?.passengers,
                interModalData = null,
                proposalType = proposal?.proposalType,
                proposalId = card.proposalId.proposalId,
                proposalPosition = cards.indexOf(card).takeIf { it >= 0 },
                tripPositionViaExcluded = null,
                timerDuration = timer.value.totalSeconds.toDouble(),
                timerRemainsSeconds = timer.value.secondsRemaining?.toLong(),
                requestId = card.requestId,
                source = "proposal",
                canShowRoute = proposal?.canShowRoute(),
                recurringRideType = null,
                proposalPrice = card.actualRideCost,
                pickupTimeConfig = card.pickupTimeConfig,
                liveTripIds = card.liveTripIds,
            )
        )
    }

    /** Books [card]: its payment is verified by the activity, or an outside provider's app is opened. */
    private fun book(card: ProposalCardUIModel) {
        val container = containerOf(card) ?: return
        selectedContainer.value = container
        val proposalId = container.proposal?.proposalId ?: return
        paymentVerification.value = PaymentVerificationRequest(
            priceOf(container),
            PaymentAction.BOOK_RIDE,
            proposalId.toString(),
            card.isPrebookingRide,
        )
    }

    /**
     * Verifies the payment of [request] with the rider's active payment method; the verified
     * booking is emitted on [acceptProposalFlow], a failure shown by [dialogNavigator].
     */
    fun verifyPayment(
        activity: FragmentActivity,
        request: PaymentVerificationRequest,
        provider: PaymentClientsContainer,
        dialogNavigator: ProposalDialogHelper,
    ) {
        paymentVerification.value = null
        setLoading(true)
        viewModelScope.launch {
            try {
                val nonce = confirmPaymentUseCase.execute(
                    activity,
                    provider,
                    request.paymentRequest,
                    request.paymentAction,
                    request.purchaseId,
                )
                onPaymentVerified(nonce)
            } catch (e: Exception) {
                logger.warning("Payment verification failed", e)
                dialogNavigator.showAcceptError(e)
            } finally {
                setLoading(false)
            }
        }
    }

    /** Books the selected proposal with the payment of [flowData]. */
    fun startPayment(
        activity: FragmentActivity,
        flowData: PaymentFlowData,
        paymentClients: PaymentClientsContainer,
        dialogHelper: ProposalDialogHelper,
    ) {
        verifyPayment(
            activity,
            PaymentVerificationRequest(flowData.paymentRequest, flowData.paymentAction, flowData.proposalId.toString(), flowData.isPrebooking),
            paymentClients,
            dialogHelper,
        )
    }

    private fun onPaymentVerified(nonce: NonceDetails?) {
        val container = selectedContainer.value ?: return
        stopCounting()
        acceptProposal.value = AcceptProposalModel(
            container,
            nonce,
            originDestinationRepository.getOriginSelection()?.toEnteredLocation(),
            originDestinationRepository.getDestinationSelection()?.toEnteredLocation(),
        )
    }

    private fun UserLocationSelection.toEnteredLocation(): EnteredLocation =
        EnteredLocation(
            latLng = latLng,
            shortDescription = address?.shortName ?: address?.shortAddress,
            geocodedAddress = address?.fullAddress ?: address?.defaultAddress,
        )

    /** Asks the activity to open the app of an outside provider at [deepLinkUrl]. */
    fun openExternalApp(deepLinkUrl: String) {
        openExternalApp.value = deepLinkUrl
    }

    fun openExternalAppDeepLink(deepLinkUrl: String, context: Context) {
        openExternalApp.value = null
        val card = selectedCard.value
        AnalyticsLogger.log(
            ExternalProviderBookingRedirectClickEvent(
                card?.externalProviderType?.name.orEmpty(),
                card?.proposalId?.proposalUuid,
                deepLinkUrl,
            )
        )
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun getAnalyticsProposal(): AnalyticsProposalData? {
        val card = selectedCard.value ?: return null
        return analyticsMapper.createAnalyticsData(
            card.proposalId,
            null,
            sections.value,
            getCurrentState(),
            card.labels,
            card.requestId,
            RideScheduleRepository.getInstance().rideSchedule,
            card.externalProviderType?.name,
        )
    }

    /** Requests the proposals again, e.g. after they expired. */
    fun retryProposals() {
        expiredEvents.value = null
        setLoading(true)
        proposalFlowsHandler.setProposalLoadingState()
        TripStateMachine.getInstance().dispatch(OnPrescheduleMultiLegRequestProposalEvent::class.java)
    }

    fun refreshProposals() = retryProposals()

    fun onExpiredDialogDismissed() {
        expiredEvents.value = null
    }

    // region timer

    private fun startTimer(seconds: Int?) {
        timerJob?.cancel()
        if (seconds == null || seconds <= 0) {
            timer.value = TimerState()
            return
        }
        timer.value = TimerState(secondsRemaining = seconds, totalSeconds = seconds)
        timerJob = viewModelScope.launch {
            var remaining = seconds
            while (isActive && remaining > 0) {
                delay(1000L)
                remaining--
                timer.value = TimerState(secondsRemaining = remaining, totalSeconds = seconds)
            }
            if (remaining <= 0) onTimerExpired()
        }
    }

    private fun onTimerExpired() {
        timer.value = timer.value.copy(secondsRemaining = 0, isExpired = true)
        pendingProposal.value = false
        val container = selectedContainer.value ?: return
        val type = if (getCurrentState() is PrescheduleState<*>) BaseProposalType.PRESCHEDULED else BaseProposalType.ON_DEMAND
        expiredEvents.value = ExpiredProposalModel(type, container)
    }

    /** Starts the countdown of the shown proposals again from its full length. */
    fun resetTimer() {
        startTimer(timer.value.totalSeconds.takeIf { timerJob != null })
    }

    fun stopCounting() {
        timerJob?.cancel()
        timerJob = null
    }

    // endregion

    // region options dialog

    override fun dialogSettingsFlow(): StateFlow<OptionsSettings?> = optionsSettings.asStateFlow()

    /** The options dialog to open, or null to close it. */
    fun setDialogOptions(settings: OptionsSettings?) {
        optionsSettings.value = settings
    }

    override fun showOptionsDialog(activity: FragmentActivity, dialogSettings: OptionsSettings) {
        configureDialogManager(dialogSettings, DialogManagerProvider.get(activity), activity)
    }

    /** Shows the options dialog of [settings] through [dialogManager]; nothing for null settings. */
    fun configureDialogManager(settings: OptionsSettings?, dialogManager: DialogManager, context: Context) {
        val activity = context as? FragmentActivity ?: return
        settings ?: return
        dialogManager.showComposeDialog(activity, OptionsDialog(activity, settings), true)
        optionsSettings.value = null
    }

    // endregion

    // region map

    override fun observeMapState(): Flow<MapElementsModelsContainer> = mapElements.filterNotNull()

    override fun observeZoomButtons(): Flow<ZoomButtonModel>? =
        combine(zoomTarget, selectedCard) { target, card -> nextZoomStateButtonUIModel(target, card) }

    override fun bindZoomModel(activity: RiderActivity, model: VisibleZoomButtonUIModel<*>) {
        val target = model.zoomType as? ZoomTarget ?: return
        val card = selectedCard.value
        zoomTarget.value = target
        zoomState.value = zoomStateFor(target, card)
        mapElementsRequest(target, card, mapElements.value, true)
    }

    /** Shows [container] on the map when [shouldUpdate]; returns it either way. */
    internal fun updateMapMarkers(container: MapElementsModelsContainer, shouldUpdate: Boolean): MapElementsModelsContainer {
        if (shouldUpdate) {
            mapElements.value = container
        }
        return container
    }

    // endregion

    // region legacy data-bound booking views

    /** The preschedule view model of the same screen, which the legacy booking views bind too. */
    fun setPrescheduleViewModel(liveData: MutableLiveData<PrescheduleViewModel>) {
        prescheduleViewModelLiveData = liveData
        notifyChange()
    }

    fun getPrescheduleViewModelLiveData(): MutableLiveData<PrescheduleViewModel> = prescheduleViewModelLiveData

    /** The markers view model of the same screen, registered with the state machine alongside this one. */
    fun setBookingMarkersViewModel(liveData: MutableLiveData<BookingMarkersViewModel>) {
        bookingMarkersViewModelLiveData = liveData
    }

    fun getBookingMarkersViewModelLiveData(): MutableLiveData<BookingMarkersViewModel> = bookingMarkersViewModelLiveData

    /** The legacy booking flow view shows only during the preschedule steps. */
    fun getMainViewVisibility(): Int = if (getCurrentState() is PrescheduleState<*>) View.VISIBLE else View.GONE

    /** The extra passengers step of a prescheduled booking, whose Next button is enabled from the start. */
    fun isPrescheduleExtraPassengersState(): Boolean = getCurrentState() is PrescheduleExtraPassengersState

    private fun proposalsListState(): IProposalsListState? = getCurrentState() as? IProposalsListState

    fun getTrackingControlsVisibility(): Int = if (proposalsListState() != null) View.GONE else View.VISIBLE

    /** The details and extra passengers steps, which the rider leaves with the Next button. */
    private fun isNextButtonStep(): Boolean = getCurrentState().let { it is PrescheduleDetailsState || it is PrescheduleExtraPassengersState }

    fun getSkeletonVisibility(): Int = if ((sections.value.isEmpty() && proposalsListState() != null) || isNextButtonStep()) View.VISIBLE else View.GONE

    fun isTimeButtonEnabled(): Boolean = !loading.value && !timer.value.isExpired

    fun getProgressBarContainerVisibility(): Int =
        proposalsListState()?.getProposalsProgressContainerVisibility() ?: View.GONE

    fun getNextButtonText(): String = if (isNextButtonStep()) application().getString(R.string.next) else button.value.getFullText()

    fun getOverlayVisibility(): Int = if (loading.value) View.VISIBLE else View.GONE

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        propertyCallbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        propertyCallbacks.remove(callback)
    }

    private fun notifyChange() {
        propertyCallbacks.notifyCallbacks(this, 0, null)
    }

    // endregion

    private fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
        loadingComposeState.value = isLoading
        notifyChange()
    }

    private fun defaultButton(): ProposalButtonModel =
        ProposalButtonModel(application().getString(R.string.book_a_ride))

    private fun application(): Application = getApplication()

    override fun onCleared() {
        stopCounting()
        super.onCleared()
    }

    companion object {
        /** What booking [container] costs, in minor units of its currency. */
        @JvmStatic
        fun priceOf(container: RideProposalContainer): PaymentRequest {
            val rideInfo = container.proposal?.rideInfo
            return PaymentRequest(
                priceInCents = rideInfo?.rideCost ?: 0,
                currency = container.currency ?: container.proposal?.currency,
                isRecurring = false,
                isFinalPrice = true,
            )
        }
    }
}
