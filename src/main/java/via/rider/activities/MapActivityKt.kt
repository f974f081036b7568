/*
 * Runs the rider map screen: onCreate gets every view model from one activity-scoped
 * ViewModelProvider, looks up the toolbar and the two set-on-map buttons, and then wires the flows
 * and LiveData of those view models to UI actions. Coroutine delegates built by
 * getCollectDelegates start once in lifecycleScope. LiveData delegates are grouped in an
 * ObserverDelegatesRunner that starts in onStart and stops in onStop. A separate coroutine watches
 * the splash state and, when the splash completes toward the home screen, hands the sub-service
 * flow type to a use case. The delegate list reads the lateinit fields at construction, so it can
 * only be built after they are assigned.
 */
package via.rider.activities

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.Insets
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import com.pelvevan.design_system.atom.ExpandedType
import hinwech.neumunster.R
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.usecase.IsViaFirstLegUseCase
import via.rider.activities.multileg.usecase.IsViaLegsCompletedUseCase
import via.rider.common.ObserverDelegatesRunner
import via.rider.components.components.ToolbarView
import via.rider.databinding.setLoaderVisibility
import via.rider.features.authentication.otp.usecase.UserEngagementBootstrapper
import via.rider.features.booking_flow.BookingFlowErrorHandler
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.viewmodel.BookingFlowViewModel
import via.rider.features.common.use_case.ListenForSubServiceMapActivityBrowseEventUseCase
import via.rider.features.deeplinks.delegates.DeeplinkDelegate
import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.dialog.ProposalDialogHelper
import via.rider.features.home_search_screen.delegates.AnimateCameraToCurrentLocationDelegate
import via.rider.features.home_search_screen.delegates.MapInteractionZoomIdleStateDelegate
import via.rider.features.home_search_screen.delegates.MapInteractionsDelegate
import via.rider.features.home_search_screen.delegates.PartialSelectedSearchResultOutOfZoneDialogDelegate
import via.rider.features.home_search_screen.usecase.data_sources.MapPaddingSetFlowDataSource
import via.rider.features.home_search_screen.viewmodel.FocusedFieldViewModel
import via.rider.features.msp.viewmodel.MspSelectionViewModel
import via.rider.features.no_show.delegates.NoShowMessageDialogDelegate
import via.rider.features.proposal.delegates.AcceptProposalModelDelegate
import via.rider.features.proposal.delegates.BookingFlowCompletionDelegate
import via.rider.features.proposal.delegates.ConfirmSetOnMapButtonSelectionEnableDelegate
import via.rider.features.proposal.delegates.HeartbeatAfterRideConfirmationDelegate
import via.rider.features.proposal.delegates.InvalidTimeErrorDelegate
import via.rider.features.proposal.delegates.MainFlowLegacyLoaderDelegate
import via.rider.features.proposal.delegates.MultiLegDrawerDelegate
import via.rider.features.proposal.delegates.OpenExternalAppDeepLinkDelegate
import via.rider.features.proposal.delegates.PaymentVerificationDelegates
import via.rider.features.proposal.delegates.PrescheduleBookingSuccessDelegate
import via.rider.features.proposal.delegates.PrescheduleExceptionDelegate
import via.rider.features.proposal.delegates.ProposalAccountInactiveErrorDialogDelegate
import via.rider.features.proposal.delegates.ProposalApiErrorDialogDelegate
import via.rider.features.proposal.delegates.ProposalDialogEventDelegate
import via.rider.features.proposal.delegates.ProposalSelectionDrawerDelegate
import via.rider.features.proposal.delegates.ProposalUnsupportedVersionErrorDialogDelegate
import via.rider.features.proposal.delegates.ResetPickupAfterPrescheduledRideConfirmationDelegate
import via.rider.features.proposal.delegates.ToolbarCancelButtonVisibilityDelegate
import via.rider.features.proposal.usecase.OnProposalErrorUseCase
import via.rider.features.ride_capping.usecase.data_source.RideCappingBannerVisibleFlowDataSource
import via.rider.features.splash.ui.ExitPoint
import via.rider.features.splash.ui.SplashScreenInstaller
import via.rider.features.splash.ui.SplashState
import via.rider.features.splash.usecase.SubServiceFlowType
import via.rider.features.subservices.SubServiceSelectionDrawerDialog
import via.rider.features.subservices.SubServicesViewModel
import via.rider.features.subservices.delegates.ErrorDialogDelegate
import via.rider.features.subservices.usecase.HandleSubServiceFlowTypeOnMapActivityUseCase
import via.rider.features.timeslots.delegates.TimeslotsDelegate
import via.rider.features.timeslots.navigator.TimeslotErrorNavigator
import via.rider.features.timeslots.viewmodel.HomePrescheduleTimeslotsViewModel
import via.rider.features.timeslots.viewmodel.ReselectTimeslotViewModel
import via.rider.features.trip_details.usecase.ResetRideCollectDelegate
import via.rider.features.zoom_button.LegacyTripDetailsZoomButtonViewModel
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressType
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.util.coroutines.CollectDelegatesRunner
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.IdleBottomButtonsViewModel
import via.rider.viewmodel.InterceptedError
import via.rider.viewmodel.LegacyMapViewModel
import via.rider.viewmodel.PrescheduleViewModel
import via.rider.viewmodel.ProposalFlowsHandler
import via.rider.viewmodel.ProposalViewModel
import via.rider.viewmodel.TripGlobalViewModel
import via.rider.viewmodel.mapactivity.MapActivityViewModel

class MapActivityKt : MapActivityKtInjector() {
    companion object

    /**
     * One logger per class. Only observeSplashState writes to it, at debug level.
     */
    private val logger = ViaLogger.getLogger(MapActivityKt::class.java)

    @Inject
    lateinit var onProposalErrorUseCase: OnProposalErrorUseCase

    @Inject
    lateinit var proposalDialogNavigator: ProposalDialogHelper

    @Inject
    lateinit var bookingFlowNavigator: BookingFlowErrorHandler

    @Inject
    lateinit var deeplinkRepository: DeeplinkRepository

    @Inject
    lateinit var timeslotsNavigator: TimeslotErrorNavigator

    /**
     * Only its mapPaddingSetFlow is passed on, to the camera-animation delegate.
     */
    @Inject
    lateinit var mapPaddingSetFlowDataSource: MapPaddingSetFlowDataSource

    @Inject
    lateinit var proposalFlowsHandler: ProposalFlowsHandler

    @Inject
    lateinit var listenForSubServiceMapActivityBrowseEventUseCase: ListenForSubServiceMapActivityBrowseEventUseCase

    @Inject
    lateinit var handleSubServiceFlowTypeOnMapActivityUseCase: HandleSubServiceFlowTypeOnMapActivityUseCase

    /**
     * Shared by two delegates: the API-error dialog delegate and the delegate that resets pickup
     * after a prescheduled confirmation.
     */
    @Inject
    lateinit var rideCappingBannerVisibleFlowDataSource: RideCappingBannerVisibleFlowDataSource

    /**
     * This use case and the next one are passed only to ResetRideCollectDelegate.
     */
    @Inject
    lateinit var isViaFirstLegUseCase: IsViaFirstLegUseCase

    @Inject
    lateinit var isViaLegsCompletedUseCase: IsViaLegsCompletedUseCase

    @Inject
    lateinit var applyAnalyticsUserAttributesForUiTestsUseCase: UserEngagementBootstrapper

    /**
     * The view model fields below are all taken from this one provider in onCreate, so they are
     * scoped to this activity's ViewModelStore and shared with anything else that asks the same
     * store for the same class.
     */
    private lateinit var viewModelProvider: ViewModelProvider
    private lateinit var proposalViewModel: ProposalViewModel
    private lateinit var prescheduleViewModel: PrescheduleViewModel
    private lateinit var homePrescheduleTimeslotsViewModel: HomePrescheduleTimeslotsViewModel
    private lateinit var legacyMapViewModel: LegacyMapViewModel
    private lateinit var bookingFlowViewModel: BookingFlowViewModel
    private lateinit var timeslotsViewModel: ReselectTimeslotViewModel
    private lateinit var mspSelectionViewModel: MspSelectionViewModel
    private lateinit var subserviceViewModel: SubServicesViewModel
    private lateinit var mapActivityViewModel: MapActivityViewModel
    private lateinit var idleBottomButtonsViewModel: IdleBottomButtonsViewModel
    private lateinit var focusViewModel: FocusedFieldViewModel
    private lateinit var tripGlobalViewModel: TripGlobalViewModel
    /**
     * Assigned in onCreate and read later inside the cancel-button visibility callback.
     */
    private lateinit var toolbarView: ToolbarView
    /**
     * Both set-on-map buttons are found by id in onCreate. Their isEnabled is then driven only by
     * ConfirmSetOnMapButtonSelectionEnableDelegate.
     */
    private lateinit var setOnMapSetPickupButton: View
    private lateinit var setOnMapSetDropoffButton: View
    /**
     * Created in onCreate but started and stopped only from onStart and onStop. The LiveData
     * delegates are therefore attached only while the activity is started.
     */
    private lateinit var observerDelegatesRunner: ObserverDelegatesRunner

    /**
     * Runs at the end of every onCreate that is not already finishing. It looks up the view by id
     * and takes it out of the root of the binding.
     */
    private fun removeDebugDrawer() {
        // Remove debug drawer from layout
        binding.root.removeView(findViewById(R.id.debugDrawer))
    }

    // Each error dialog delegate gets only its own error type (and null resets) from the merged error flows
    private fun getCollectDelegates(): List<CoroutineDelegate> = listOf(
        MultiLegDrawerDelegate(this, proposalViewModel.multiLegDrawerFlow, drawerRouter),
        BookingFlowCompletionDelegate(
            entryPointFlow = bookingFlowViewModel.bookingFlowCompletedFlow,
            onRestartFlow = { entry ->
                when (entry) {
                    // error throws IllegalStateException. This restart callback treats
                    // BookingFlowStarted as an entry point that must never arrive here.
                    BookingFlowEntrypoint.BookingFlowStarted -> error("BookingFlowStarted should not reach SingleStepComplete")
                    // Returning to the home screen opens home search full screen and then moves
                    // focus to the dropoff field.
                    BookingFlowEntrypoint.HomeScreen -> {
                        drawerRouter.showHomeSearch(ExpandedType.FullScreen)
                        focusViewModel.setFocusedField(AddressType.DROPOFF)
                    }

                    // Goes through the singleton state machine rather than the activity's
                    // tripStateMachine field. It dispatches the event by its class.
                    BookingFlowEntrypoint.ProposalsFooter -> TripStateMachine.getInstance()
                        .dispatch(SetTimeSlotsButtonClickEvent::class.java)

                    // All three unavailable entry points share one branch that reopens timeslot
                    // selection on the home preschedule view model.
                    BookingFlowEntrypoint.OnDemandUnavailable,
                    BookingFlowEntrypoint.PrescheduledUnavailable,
                    BookingFlowEntrypoint.UnavailableDestinationTimeslot -> {
                        homePrescheduleTimeslotsViewModel.openTimeslotsSelection()
                    }
                }
            },
        ),
        ProposalUnsupportedVersionErrorDialogDelegate(
            this,
            proposalDialogNavigator,
            merge(
                homePrescheduleTimeslotsViewModel.errorStateFlow,
                proposalViewModel.errorFlow,
                prescheduleViewModel.getErrorFlow(),
            ).filterIsInstance<InterceptedError.UnsupportedVersionWrapper?>(),
        ),
        ProposalAccountInactiveErrorDialogDelegate(
            this,
            proposalDialogNavigator,
            merge(
                homePrescheduleTimeslotsViewModel.errorStateFlow,
                proposalViewModel.errorFlow,
                prescheduleViewModel.getErrorFlow(),
            ).filterIsInstance<InterceptedError.AccountInactiveWrapper?>(),
            { tripStateMachine.dispatchReset() },
        ),
        ProposalApiErrorDialogDelegate(
            homePrescheduleTimeslotsViewModel,
            proposalDialogNavigator,
            onProposalErrorUseCase,
            rideCappingBannerVisibleFlowDataSource,
            merge(
                homePrescheduleTimeslotsViewModel.errorStateFlow,
                proposalViewModel.errorFlow,
                prescheduleViewModel.getErrorFlow(),
            ).filterIsInstance<InterceptedError.ApiErrorWrapper?>()
        ),
        DeeplinkDelegate(
            tripGlobalViewModel.deeplinkDialogFlow,
            dialogManager,
            resources,
        ),
        ErrorDialogDelegate(
            resources,
            dialogManager,
            subserviceViewModel.errorEvents,
        ),
        ProposalDialogEventDelegate(
            proposalDialogNavigator,
            merge(
                homePrescheduleTimeslotsViewModel.errorStateFlow,
                proposalViewModel.errorFlow,
                prescheduleViewModel.getErrorFlow(),
            ).filterIsInstance<InterceptedError.GenericErrorWrapper?>()
        ),
        TimeslotsDelegate(
            timeslotsNavigator,
            merge(prescheduleViewModel.timeslotsNavigationFlow),
        ),
        ResetPickupAfterPrescheduledRideConfirmationDelegate(
            prescheduleViewModel.resetPickupFlow,
            prescheduleViewModel,
            legacyMapViewModel,
            rideCappingBannerVisibleFlowDataSource,
        ),
        HeartbeatAfterRideConfirmationDelegate(
            sendHeartbeatAfterRideConfirmation = prescheduleViewModel.rideConfirmedFlow,
            legacyMapViewModel = legacyMapViewModel,
        ),
        PaymentVerificationDelegates(
            paymentVerificationFlow = proposalViewModel.paymentVerificationFlow,
            verifyPayment = { paymentVerificationRequest ->
                proposalViewModel.verifyPayment(
                    activity = this@MapActivityKt,
                    request = paymentVerificationRequest,
                    provider = paymentProvider,
                    dialogNavigator = proposalDialogNavigator,
                )
            }
        ),
        MainFlowLegacyLoaderDelegate(
            stopPointsFlow = mspSelectionViewModel.loadingFlow,
            exchangeFlow = proposalViewModel.loadingFlow,
            currentAddressTypeFlow = tripStateMachine.currentAddressTypeFlow,
            hubAccessPointFlow = subserviceViewModel.bottomPadding,
            screenStateFlow = tripGlobalViewModel.loadingFlow,
            viewVisibilityTarget = { visibility -> generalProgressLayout.setLoaderVisibility(visibility) },
        ),
        MapInteractionZoomIdleStateDelegate(
            zoomIdleCheckFlow = viewModelProvider.get(idleViewModel.javaClass)
                .mapInteractionFlow,
            callback = viewModelProvider.get(
                LegacyTripDetailsZoomButtonViewModel::class.java
            )::onMapInteraction
        ),
        AnimateCameraToCurrentLocationDelegate(
            animateCamera = binding.customMapView::animateCameraWithoutEmitStateMachineMovementEvent,
            tripStateMachine = tripStateMachine,
            originDestinationUserSelectionRepository = mapActivityState,
            mapPaddingSetFlowDataSource = mapPaddingSetFlowDataSource.mapPaddingSetFlow,
            drawerRouter = drawerRouter
        ),
        AcceptProposalModelDelegate(
            acceptProposalModelFlow = proposalViewModel.acceptProposalFlow,
            onAcceptModelReceived = { model ->
                model?.let(legacyMapViewModel::acceptProposal)
            },
        ),
        ProposalSelectionDrawerDelegate(
            bookFlow = merge(
                prescheduleViewModel.bookedFlow,
                homePrescheduleTimeslotsViewModel.bookedFlow,
            ),
            drawerRouter = drawerRouter
        ),
        ToolbarCancelButtonVisibilityDelegate(
            updateCancelButtonVisibility = { visibility ->
                toolbarView.getCancelProposalButton().visibility = visibility
            },
            drawerRouter = drawerRouter
        ),
        ResetRideCollectDelegate(
            tripRouteState = tripDetailsViewModel.tripRouteUiState,
            heartbeatInfoFlow = heartbeatHandler.heartbeatInfoFlow,
            drawerFlow = drawerRouter.drawerScreenFlow,
            isViaFirstLegUseCase = isViaFirstLegUseCase,
            isViaLegsCompletedUseCase = isViaLegsCompletedUseCase,
            resetRideCallback = legacyMapViewModel::resetPickupOrDropoff
        ),
        MapInteractionsDelegate(
            bookingFlowNavigator = bookingFlowNavigator,
            deeplinkRepository = deeplinkRepository,
            interactionsViewModel = interactionsViewModel
        ),
        ConfirmSetOnMapButtonSelectionEnableDelegate(
            pickupButtonEnabledFlow = idleBottomButtonsViewModel.pickupButtonEnabledFlow,
            pickupButtonEnabledCallback = { isEnabled ->
                setOnMapSetPickupButton.isEnabled = isEnabled
            },
            dropoffButtonEnabledFlow = idleBottomButtonsViewModel.dropoffButtonEnabledFlow,
            dropoffButtonEnabledCallback = { isEnabled ->
                setOnMapSetDropoffButton.isEnabled = isEnabled
            },
        ),
        PartialSelectedSearchResultOutOfZoneDialogDelegate(
            mapActivityState,
            dialogManager,
            ViaRiderApplication.getInstance(),
        ),
        OpenExternalAppDeepLinkDelegate(
            openAppDeepLink = { deepLinkUrl -> proposalViewModel.openExternalAppDeepLink(deepLinkUrl, this) },
            dialogEventHandler = dialogManager,
            triggerFlow = proposalViewModel.openExternalAppFlow,
        ),
        NoShowMessageDialogDelegate(
            dialogEventHandler = dialogManager,
            flow = mapActivityViewModel.noShowDialogFlow,
        ),
    )

    private fun setUpNoOp() {
    }

    /**
     * Called only when the splash completes with a home-screen exit point. The use case gets
     * lifecycleScope, so any work it launches ends with the activity. The selector dialog is built
     * as non-cancellable and shown through dialogManager.
     */
    private fun startSubServiceFlow(subServiceFlowType: SubServiceFlowType) {
        handleSubServiceFlowTypeOnMapActivityUseCase.handleFlowType(
            subServiceFlowType = subServiceFlowType,
            lifecycleScope = lifecycleScope,
            loaderVisibilityFlow = subserviceViewModel.bottomPadding,
            onPreviewSelectedSubServiceLabel = { subserviceViewModel.previewSelectedSubServiceLabel() },
            onShowSubServiceSelector = {
                val dialog = SubServiceSelectionDrawerDialog(
                    this@MapActivityKt,
                    isCancellable = false
                )
                dialogManager.showComposeDialogWithOptions(
                    this@MapActivityKt,
                    dialog,
                    false
                )
            }
        )
    }

    /**
     * Only top and bottom insets are applied, as padding on the top and bottom containers. Left
     * and right padding are set to 0. The system-bars view receives the whole Insets object.
     */
    override fun applyWindowInsets(windowInsets: Insets) {
        binding.topContainer.setPadding(0, windowInsets.top, 0, 0)
        binding.systemBarsView.setSystemBarsInset(windowInsets)
        binding.bottomContainer.setPadding(0, 0, 0, windowInsets.bottom)
    }

    override fun onInitialLocation(initialLocation: LatLng?) {
        // The location is passed on unchanged, including null when there is no initial location.
        mapActivityViewModel.onOriginChanged(initialLocation)
    }

    /** 0: MapActivity sets the data-bound content itself, so ToolbarActivity sets none. */
    override fun getLayoutRes(): Int = 0

    /** 0: the map screen uses the toolbar view from its binding, not an action bar. */
    override fun getToolbarId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and enableEdgeToEdge, so the splash is installed ahead of the
        // base activity setup and the edge-to-edge window.
        SplashScreenInstaller.install(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // If the activity is already finishing after the base setup, onCreate returns early. No
        // view models are fetched, no delegates are wired and no splash observer is started.
        if (isFinishing) return

        viewModelProvider = ViewModelProvider(this)
        proposalViewModel = viewModelProvider.get(ProposalViewModel::class.java)
        prescheduleViewModel = viewModelProvider.get(PrescheduleViewModel::class.java)
        homePrescheduleTimeslotsViewModel =
            viewModelProvider.get(HomePrescheduleTimeslotsViewModel::class.java)
        legacyMapViewModel = viewModelProvider.get(LegacyMapViewModel::class.java)
        timeslotsViewModel = viewModelProvider.get(ReselectTimeslotViewModel::class.java)
        mspSelectionViewModel = viewModelProvider.get(MspSelectionViewModel::class.java)
        subserviceViewModel = viewModelProvider.get(SubServicesViewModel::class.java)
        mapActivityViewModel = viewModelProvider.get(MapActivityViewModel::class.java)
        idleBottomButtonsViewModel =
            viewModelProvider.get(IdleBottomButtonsViewModel::class)
        bookingFlowViewModel = viewModelProvider.get(BookingFlowViewModel::class.java)
        focusViewModel = viewModelProvider.get(FocusedFieldViewModel::class.java)
        tripGlobalViewModel = viewModelProvider.get(TripGlobalViewModel::class.java)
        toolbarView = binding.toolbarMapActivity
        setOnMapSetPickupButton = findViewById(R.id.btnSetPickup)
        setOnMapSetDropoffButton = findViewById(R.id.btnSetDropoff)
        // The lambdas are evaluated each time the use case calls them, not here. The zone check
        // and the map's polyline styles are therefore read at that moment, not captured as a
        // snapshot.
        listenForSubServiceMapActivityBrowseEventUseCase.listen(
            lifecycleScope,
            {
                // In zone only when the trip is idle and its payload says so
                val idleState = (tripStateMachine.state as? IdleState<*>)?.takeIf { it.payload != null }
                // A state that is not an IdleState, or an IdleState whose payload is null, gives
                // false before the cast is reached.
                idleState != null && (idleState.payload as IdleStatePayload).isInZone
            },
            { binding.customMapView.polylineStyles },
        )
        // Must stay after every assignment above. getCollectDelegates reads the lateinit view
        // models and views eagerly while it builds the list, so moving this earlier would throw
        // UninitializedPropertyAccessException.
        CollectDelegatesRunner(this, lifecycleScope, getCollectDelegates()).start()
        // Started after the delegates, in lifecycleScope. A home-screen exit point can therefore
        // call startSubServiceFlow, which needs subserviceViewModel to be set.
        observeSplashState()
        observerDelegatesRunner = ObserverDelegatesRunner(
            this,
            listOf(
                PrescheduleBookingSuccessDelegate(
                    legacyMapViewModel.prescheduleBookingSuccessModelLiveData,
                    {
                        // Receives the booking model, the currently selected proposal (or null
                        // when none is selected) and the activity. Only after that is the
                        // preschedule state refreshed on the map view model.
                        prescheduleViewModel.onPrescheduledRideAccepted(
                            it,
                            proposalViewModel.selectedProposalContainer.value?.proposal,
                            this,
                        )
                        legacyMapViewModel.refreshPrescheduleState()
                    }
                ),
                PrescheduleExceptionDelegate(
                    liveData = legacyMapViewModel.acceptPrescheduleProposalErrorLiveData,
                    dialogNavigator = proposalDialogNavigator,
                    onCantBookEarlierException = {
                        prescheduleViewModel.handleApiError(it)
                        legacyMapViewModel.clearPrescheduleState()
                    },
                ),
                InvalidTimeErrorDelegate(
                    liveData = legacyMapViewModel.acceptPrescheduleProposalInvalidTimeErrorLiveData,
                    dialogNavigator = proposalDialogNavigator,
                ),
            )
        )
        // Runs after all wiring, so the debug drawer is taken out of the layout only after the
        // delegates are set up.
        removeDebugDrawer()
        setUpNoOp()
        // Apply Analytics user attributes for ui tests if possible
        lifecycleScope.launch {
            // Launched in lifecycleScope, so onCreate does not wait for it and it is cancelled if
            // the activity is destroyed first.
            applyAnalyticsUserAttributesForUiTestsUseCase.execute()
        }
    }

    private fun observeSplashState() {
        lifecycleScope.launch {
            // With collectLatest, a new splash state cancels the handling of the previous one if
            // it is still running. The collection runs for as long as lifecycleScope, which ends
            // when the activity is destroyed.
            splashViewModel.splashState.collectLatest { state ->
                logger.debug("Splash state changed: $state")
                when (state) {
                    is SplashState.SplashStateInitial,
                    is SplashState.SplashStateRequestingPermissions -> Unit

                    is SplashState.SplashStateInProgress -> {
                        logger.debug("Splash data loading in progress")
                    }

                    is SplashState.SplashStateComplete -> {
                        // On completion the overlay is animated out before branching on the exit
                        // point. Both exit points therefore hide it.
                        splashOverlayPresenter.animateAndHide(supportFragmentManager)
                        when (val exitPoint = state.exitPoint) {
                            is ExitPoint.ExitPointLoginScreen -> {
                                // The login exit point only logs here. Nothing in this branch
                                // navigates.
                                logger.debug("Splash complete - LoginScreen, navigating to GetStarted")
                            }

                            is ExitPoint.ExitPointHomeScreen -> {
                                logger.debug("Splash complete - HomeScreen, subServiceFlowType: ${exitPoint.subServiceFlowType}")
                                // Handle the sub-service flow type
                                startSubServiceFlow(exitPoint.subServiceFlowType)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each onStart starts the observer delegates and each onStop stops them, so LiveData is
        // observed only between those two calls. The view model is notified after the observers
        // are attached.
        observerDelegatesRunner.start()
        mapActivityViewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Stops the observer delegates after the base onStop has run. Nothing else is torn down
        // here, and the coroutine delegates keep running in lifecycleScope.
        observerDelegatesRunner.stop()
    }

}
