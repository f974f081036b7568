package via.rider.activities.multileg

import android.app.Application
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import hinwech.neumunster.R
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import via.rider.activities.RiderActivity
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.ZoomButtonModel
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.features.zoom_button.model.type.InRideZoomType
import via.rider.features.zoom_button.model.type.WaitForRideZoomType
import via.rider.viewmodel.MapViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import via.rider.AppComponent
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.usecase.GetTripRouteDetailsFromLegacyMultiLegApi
import via.rider.activities.tickets.RemoteTicketsStage
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.cancellation.CancelRideAnalyticsData
import via.rider.analytics.logs.cancellation.CancellationLog
import via.rider.eventbus.event.DrawerVisibilityEvent
import via.rider.features.authentication.domain.AuthenticationServiceProvider
import via.rider.features.authentication.jwt.domain.JwtEntryPoint
import via.rider.features.cancellation.ui.CancellationReasonSelectionDialog
import via.rider.features.cancellation.ui.RideCancelledSnackBar
import via.rider.features.city.CityManagerLocator
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.common.viewmodel.RequestState
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.dialog.models.DialogModel
import via.rider.features.dialog.models.DialogModel2
import via.rider.features.dialogs.AppDialog
import via.rider.features.dialogs.ErrorDialog
import via.rider.features.fixed_route_realtime.data.mapper.FixedRouteRealtimeMapper
import via.rider.features.fixed_route_realtime.data.model.FixedRouteLiveTrip
import via.rider.features.fixed_route_realtime.data.mapper.FixedRouteTargetsMapper
import via.rider.features.fixed_route_realtime.di.FixedRouteRealTimeEntryPoint
import via.rider.features.fixed_route_realtime.domain.FixedRouteRealTimeManager
import via.rider.features.fixed_route_realtime.domain.IsLiveFixedRouteEnabledUseCase
import via.rider.features.heartbeat.HeartBeatManager
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.im_late.mapper.ImLateDataMapper
import via.rider.features.im_late.models.ImLateDataModel
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.navigation.ExternalAppsNavItem
import via.rider.features.navigation.NavigationItem
import via.rider.features.navigation.RemoteTicketsNavItem
import via.rider.features.share_my_ride.analytics.ShareMyRideAnalyticsData
import via.rider.features.trip_details.TripDetailsDependencies
import via.rider.features.trip_details.analytics.TripDetailsAnalytics
import via.rider.features.trip_details.mapper.LiveVehicleMapper
import via.rider.features.trip_details.mapper.TripRouteMapper
import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.features.trip_details.model.PickupTimeFormat
import via.rider.features.trip_details.model.TripDetailsButtonUiModel
import via.rider.features.trip_details.model.TripDetailsRideType
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.usecase.RideMapResetUseCase
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.features.web_verification.repository.WebVerificationRepositoryProvider
import via.rider.features.zoom_button.model.ZoomState
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.entity.ride.RideDetails
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.features.van_route.VanRouteController
import via.rider.features.van_route.di.VanRouteComponent
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.frontend.request.GetCancellationDetailsRequest
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.frontend.response.LegDetailsResponse
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.model.multileg.EtaMarkerData
import via.rider.repository.RideScheduleRepository
import via.rider.util.ClientUtil

/**
 * The trip details of a proposal or a ride: loads its legs into the trip route the drawer and the multi-leg
 * screens show, follows the ride status from the heartbeat, the live vehicle ETA on the map, the "I'm late"
 * popup, ticket buying and external-app buttons, and the cancellation of a ride from the trip details.
 */
class TripDetailsViewModel(application: Application) : AndroidViewModel(application), TripDetailsInteractor, MapViewModel {

    /** What the trip details analytics report about the opened trip. */
    data class TripAnalyticsData(
        val sessionId: String,
        val proposalId: String?,
        val proposalType: String?,
        val proposalsCount: Int?,
        val selectedProposalIndex: Int?,
    )

    /** The trip that setProposalDetails last opened; refreshTrips loads it again. */
    private class ProposalDetails(
        val context: Context,
        val proposalId: String,
        val proposalType: String?,
        val recurringRideType: RecurringType?,
        val showImLateOption: Boolean,
        val passengersCount: Int?,
        val flowType: LegsDetailsFlowType,
        val proposalPrice: String?,
        val pickupTimeConfig: PickupTimeConfig?,
        val liveTripIds: Map<String, Boolean>,
    )

    private val appComponent get() = AppComponent.getAppComponent()
    val multiLegRepository: MultiLegRepository by lazy { MultiLegRepositoryProvider.getInstance(application).multiLegRepository }
    val heartbeatInfoRepository: HeartbeatInfoRepository by lazy { appComponent.getHeartBeatHandler() }
    val heartbeatManager: HeartBeatManager by lazy { appComponent.getHeartBeatCollector() }
    val drawerRouter: DrawerRouter by lazy { DrawerRouterProvider.obtainRouter(application) }
    val vanRouteRepository: VanRouteController by lazy { VanRouteComponent.provide(application) }
    val concessionResponseManager = ConcessionResponseManager()
    val dialogManager: DialogManager by lazy { DialogManagerProvider.dialogManagerFor(application) }
    val tripRouteMapper = TripRouteMapper
    val imLateMapper: ImLateDataMapper by lazy {
        ImLateDataMapper(heartbeatInfoRepository, appComponent.getLocalFeatureToggleRepository())
    }
    val legacyRouteUseCase: GetTripRouteDetailsFromLegacyMultiLegApi by lazy {
        GetTripRouteDetailsFromLegacyMultiLegApi(multiLegRepository, appComponent.getAccountRepository(), JwtEntryPoint.get(), clientUtil)
    }
    val fixedRouteDataMapper = FixedRouteRealtimeMapper()

    /**
     * Polls the live positions and ETAs of the trip's fixed-route vehicles. The stale minutes it
     * reports are kept from the moment the manager exists, that is before any polling starts.
     */
    private val fixedRouteRealTimeManagerLazy = lazy {
        FixedRouteRealTimeEntryPoint.createManager(fixedRouteDataMapper).also { manager ->
            viewModelScope.launch {
                manager.staleMinutes.collect { lastFixedRouteStaleMinutes = it }
            }
        }
    }
    val fixedRouteRealTimeManager: FixedRouteRealTimeManager by fixedRouteRealTimeManagerLazy

    val fixedRouteTargetsMapper = FixedRouteTargetsMapper()
    val liveFixedRouteUseCase: IsLiveFixedRouteEnabledUseCase by lazy {
        FixedRouteRealTimeEntryPoint.get().isLiveFixedRouteEnabledUseCase()
    }

    /** The minutes of the last stale fixed-route vehicle location; null while none was reported. */
    var lastFixedRouteStaleMinutes: Int? = null
        private set
    private val clientUtil by lazy { ClientUtil(application) }
    private val webVerificationRepository by lazy { WebVerificationRepositoryProvider.create(application) }
    @get:JvmName("tripDetailsAnalyticsLazy")
    private val tripDetailsAnalytics: TripDetailsAnalytics by lazy {
        TripDetailsAnalytics(
            AnalyticsEntryPoint.get().analyticsTracker(),
            appComponent.getAnalyticsEventFactory(),
            heartbeatInfoRepository,
            RideScheduleRepository.getInstance(),
            appComponent.getLocalFeatureToggleRepository(),
        ).apply { setTripRouteProvider { tripRouteModel } }
    }

    val rawTripRouteState = MutableStateFlow<ViewState<TripRouteUIModel>>(ViewState.Loading())
    val tripRouteUiState: StateFlow<ViewState<TripRouteUIModel>> = rawTripRouteState.asStateFlow()
    val tripRouteState: StateFlow<RequestState<TripRouteUIModel>> = rawTripRouteState
        .map { it.toRequestState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, RequestState.Loading())
    val tripRouteModel: TripRouteUIModel?
        get() = (rawTripRouteState.value as? ViewState.Success<TripRouteUIModel>)?.data

    val imLateState = MutableStateFlow<ImLateDataModel?>(null)
    val _imLateState get() = imLateState
    val imLateFlow: StateFlow<ImLateDataModel?> = imLateState.asStateFlow()

    /** True while the "I'm late" popup is asked for (the missed-trip alert of the loaded legs). */
    val loadingState = MutableStateFlow(false)

    /** True while a ride cancellation started here runs. */
    private val progressState = MutableStateFlow(false)
    val progressFlow: StateFlow<Boolean> = progressState.asStateFlow()

    /** The live vehicle of the active leg, drawn as the ETA marker; null hides it. */
    val stateLiveData = MutableLiveData<EtaMarkerData>()

    /** Whether the ETA marker shows its info window: it does while the map is zoomed in to the vehicle. */
    val progressLiveData = MutableLiveData(false)

    val zoomStateFlow = MutableStateFlow<ZoomState>(ZoomState.DefaultZoomState)
    private val dialogs = MutableLiveData<AppDialog>()
    private val navigationEvents = MutableLiveData<NavigationItem>()

    private val rideStatusState = MutableStateFlow<RideStatus?>(null)
    val currentRideStatus: RideStatus? get() = rideStatusState.value

    /** True while the rider's ride is accepted or boarded. */
    private val rideInProgressState: StateFlow<Boolean> = rideStatusState
        .map { it == RideStatus.ACCEPTED || it == RideStatus.BOARDED }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    var interModalData: InterModalData? = null
        private set
    val heartbeatFlow: Flow<HeartbeatInfo> get() = heartbeatInfoRepository.getHeartbeatInfoFlow()

    var tripAnalyticsData: TripAnalyticsData? = null
        private set
    var activityRef: WeakReference<FragmentActivity>? = null
        private set
    var cancelConfirmDialog: DialogModel? = null
        private set
    var cancelReasonDialog: CancellationReasonSelectionDialog? = null
    private var cancellationDetails: GetCancellationDetailsResponse? = null
    private var rideMapResetUseCase: RideMapResetUseCase? = null
    private var proposalDetails: ProposalDetails? = null
    private var loadJob: Job? = null
    private var onCancelConfirmedCallback: (() -> Unit)? = null

    init {
        viewModelScope.launch {
            heartbeatFlow.collect(RideStatusChangeListener(this@TripDetailsViewModel))
        }
        viewModelScope.launch { heartbeatFlow.collect(HeartbeatListener(this@TripDetailsViewModel)) }
    }

    fun getDialogs(): LiveData<AppDialog> = dialogs

    fun getNavigationEvents(): LiveData<NavigationItem> = navigationEvents

    fun getProgressState(): MutableStateFlow<Boolean> = progressState

    fun getTripDetailsAnalytics(): TripDetailsAnalytics = tripDetailsAnalytics

    fun track(block: TripDetailsAnalytics.() -> Unit) = tripDetailsAnalytics.block()

    fun runWithAnalytics(block: TripDetailsAnalytics.() -> Unit) = track(block)

    fun setRideMapResetUseCase(useCase: RideMapResetUseCase) {
        rideMapResetUseCase = useCase
    }

    fun getCurrentTripRoute(): TripRouteUIModel? = tripRouteModel

    fun clearLoadingState() {
        loadingState.value = false
    }

    fun setRideStatus(status: RideStatus?) {
        rideStatusState.value = status
    }

    /** A new ride status changes what the legs show, so the open trip is loaded again. */
    fun onRideStatusChanged(status: RideStatus?) {
        logger.debug("ride status changed to $status")
        if (tripRouteModel != null) refreshTrips()
    }

    fun handleHeartbeat(heartbeatInfo: HeartbeatInfo) {
        interModalData = heartbeatInfo.interModalData
    }

    /** The heartbeat of an accepted single ride: the route shows the ride's driver, van and pickup times. */
    fun updateWaitForRideFor(rideDetails: RideDetails?, rideSupplier: RideSupplier?) {
        rideDetails ?: return
        viewModelScope.launch {
            val accepted = UpdateWaitForRideTripRouteModel(this@TripDetailsViewModel, rideDetails, rideSupplier)(this)
            showSingleRide(rideDetails, accepted, RideStatus.ACCEPTED, rideSupplier)
        }
    }

    /** The heartbeat of a boarded single ride: the route shows the ride under way. */
    fun updateBoardedFor(rideDetails: RideDetails?) {
        rideDetails ?: return
        viewModelScope.launch {
            val boarded = BoardedTripRouteModelProvider(this@TripDetailsViewModel, rideDetails)()
            showSingleRide(rideDetails, boarded, RideStatus.BOARDED, null)
        }
    }

    /**
     * A loaded route keeps its legs and only its leg of the ride with the service takes the heartbeat's details; without one the
     * ride's own route [fromHeartbeat] is shown.
     */
    private fun showSingleRide(rideDetails: RideDetails, fromHeartbeat: TripRouteUIModel, status: RideStatus, rideSupplier: RideSupplier?) {
        val current = tripRouteModel
        val route = if (current != null && current.legs.any { it is TripRouteViaLegUIModel && it.rideId == rideDetails.rideId }) {
            current.copy(
                rideStatus = status,
                legs = current.legs.map { leg ->
                    if (leg is TripRouteViaLegUIModel && leg.rideId == rideDetails.rideId) {
                        tripRouteMapper.enrichViaLegWithHeartbeatInfo(leg, rideDetails, status, rideSupplier)
                    } else leg
                },
            )
        } else fromHeartbeat
        setRideStatus(status)
        rawTripRouteState.value = ViewState.Success(route)
    }

    fun isRideBoardedFlow(): Flow<Boolean> = rideStatusState.map { it == RideStatus.BOARDED }

    fun isRideAccepted(): Boolean = (tripRouteModel?.rideStatus ?: currentRideStatus) == RideStatus.ACCEPTED

    fun isRideBoarded(): Boolean = (tripRouteModel?.rideStatus ?: currentRideStatus) == RideStatus.BOARDED

    /** The shown trip is a ride the rider boarded. */
    fun isBoardedRide(): Boolean = tripRouteModel?.rideStatus == RideStatus.BOARDED

    fun onZoomChanged(zoom: Float) {
        tripDetailsAnalytics.onMapZoomChanged(zoom)
        progressLiveData.value = zoom >= ETA_INFO_WINDOW_MIN_ZOOM
    }

    fun onDrawerHalfVisible() {
        zoomStateFlow.value = ZoomState.DefaultZoomState
    }

    fun clearLiveTracking() {
        stateLiveData.value = null
    }

    /** The first leg with live vehicle data becomes the ETA marker; no leg clears it. */
    fun updateActiveLegDetails(leg: MultiLeg?) {
        stateLiveData.value = LiveVehicleMapper.buildVehicleLiveData(getApplication(), leg, leg?.liveVehicleData?.firstOrNull())
    }

    @JvmOverloads
    fun setProposalDetails(
        context: Context,
        proposalId: String,
        proposalType: String?,
        recurringRideType: RecurringType?,
        showImLateOption: Boolean = false,
        passengersCount: Int? = null,
        flowType: LegsDetailsFlowType = LegsDetailsFlowType.GENERAL,
        proposalPrice: String? = null,
        pickupTimeConfig: PickupTimeConfig? = null,
        liveTripIds: Map<String, Boolean> = emptyMap(),
    ) {
        proposalDetails = ProposalDetails(
            context.applicationContext, proposalId, proposalType, recurringRideType, showImLateOption,
            passengersCount, flowType, proposalPrice, pickupTimeConfig, liveTripIds,
        )
        concessionResponseManager.resetPassengerCount(passengersCount)
        val multileg = tripDetailsAnalytics.getMultileg()
        tripAnalyticsData = TripAnalyticsData(
            UUID.randomUUID().toString(), proposalId, proposalType, null, multileg?.proposalPosition,
        )
    }

    /**
     * Loads the legs of [proposalId] into the trip route. With [shouldShowLoading] the route shows Loading
     * first; the legacy observers are told progress, the loaded response with its route, and errors.
     * A failure shows an error only when no route is shown yet. Outside the next-rides flows the loaded legs'
     * live fixed-route vehicles ([liveTripIds]) are then polled.
     */
    @JvmOverloads
    fun loadTripDetails(
        context: Context,
        proposalId: String,
        proposalType: String?,
        recurringRideType: RecurringType?,
        legacyActivityObserver: Observer<Pair<LegDetailsResponse, TripRouteUIModel?>>?,
        legacyProgressObserver: Observer<Boolean>?,
        legacyErrorObserver: Observer<Exception>?,
        rideStatus: RideStatus?,
        requestLiveEta: Boolean,
        shouldShowLoading: Boolean,
        showImLateOption: Boolean,
        passengersCount: Int? = null,
        flowType: LegsDetailsFlowType = LegsDetailsFlowType.GENERAL,
        proposalPrice: String? = null,
        pickupTimeConfig: PickupTimeConfig? = null,
        liveTripIds: Map<String, Boolean> = emptyMap(),
    ) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            if (shouldShowLoading) {
                rawTripRouteState.value = ViewState.Loading()
                legacyProgressObserver?.onChanged(true)
            }
            try {
                val params = GetTripRouteDetailsFromLegacyMultiLegApi.Params(
                    context, proposalId, proposalType.orEmpty(), recurringRideType, rideStatus, requestLiveEta,
                    passengersCount, flowType, if (showImLateOption) ({ loadingState.value = true }) else null,
                    proposalPrice.orEmpty(), pickupTimeConfig ?: DEFAULT_PICKUP_TIME_CONFIG,
                )
                val (route, response) = legacyRouteUseCase.execute(params)
                multiLegRepository.updateLegs(route.legs)
                rawTripRouteState.value = ViewState.Success(route)
                imLateState.value = imLateMapper.map(response)
                updateActiveLegDetails(response.legs?.firstOrNull { !it.liveVehicleData.isNullOrEmpty() })
                legacyActivityObserver?.onChanged(response to route)
                // The next-rides flows don't track fixed-route vehicles.
                if (flowType != LegsDetailsFlowType.NEXT_RIDES && flowType != LegsDetailsFlowType.NEXT_RIDES_BANNER) {
                    startFixedRoutePollingFor(response.legs, liveTripIds, proposalId)
                }
                if (shouldShowLoading && response.legs != null) {
                    ViaRiderApplication.getInstance().eventBus.post(DrawerVisibilityEvent(true, response.legs))
                }
            } catch (e: CancellationException) {
                legacyProgressObserver?.onChanged(false)
                throw e
            } catch (e: Exception) {
                logger.error("Failed to load legs of $proposalId", e)
                if (rawTripRouteState.value !is ViewState.Success<*>) {
                    rawTripRouteState.value = ViewState.ErrorState(e)
                    legacyErrorObserver?.onChanged(e)
                }
            }
            legacyProgressObserver?.onChanged(false)
        }
    }

    /**
     * Polls the live fixed-route vehicles of [legs] whose trips [liveTripIds] marks live, while the
     * live fixed-route toggle is on. The same targets keep the running poll; no target stops it. A
     * failure is logged and doesn't stop the load.
     */
    fun startFixedRoutePollingFor(legs: List<MultiLeg>?, liveTripIds: Map<String, Boolean>, proposalId: String? = null) {
        try {
            if (!liveFixedRouteUseCase.isEnabled) return
            fixedRouteRealTimeManager.startPolling(viewModelScope, fixedRouteTargetsMapper.mapTargets(legs, liveTripIds))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error("Failed to start fixed route polling for proposalId=$proposalId", e)
        }
    }

    fun loadLegs(
        context: Context,
        proposalId: String,
        proposalType: String?,
        recurringRideType: RecurringType?,
        legacyActivityObserver: Observer<Pair<LegDetailsResponse, TripRouteUIModel?>>?,
        legacyProgressObserver: Observer<Boolean>?,
        legacyErrorObserver: Observer<Exception>?,
        rideStatus: RideStatus?,
        requestLiveEta: Boolean,
        shouldShowLoading: Boolean,
        showImLateOption: Boolean,
        passengersCount: Int?,
        flowType: LegsDetailsFlowType,
    ) = loadTripDetails(
        context, proposalId, proposalType, recurringRideType, legacyActivityObserver, legacyProgressObserver,
        legacyErrorObserver, rideStatus, requestLiveEta, shouldShowLoading, showImLateOption, passengersCount, flowType,
    )

    /** Reloads the legs of a next-rides journey in place, without showing Loading. */
    fun loadNextRidesLegs(
        context: Context,
        proposalId: String,
        proposalType: String?,
        recurringRideType: RecurringType?,
        legacyActivityObserver: Observer<Pair<LegDetailsResponse, TripRouteUIModel?>>?,
        showImLateOption: Boolean,
        passengersCount: Int?,
        flowType: LegsDetailsFlowType,
    ) = loadTripDetails(
        context, proposalId, proposalType, recurringRideType, legacyActivityObserver, null, null,
        null, false, false, showImLateOption, passengersCount, flowType,
    )

    /**
     * The heartbeat of an intermodal trip: the legs of [proposalUuid] are loaded again in place and the service's leg of
     * the running ride [rideId] takes what the heartbeat tells. An accepted ride shows the service leg's arc on the map;
     * without any ride status the shown route is kept when the load fails.
     */
    @Suppress("LongParameterList")
    fun loadLegsDelegate(
        proposalUuid: String,
        rideDetails: RideDetails?,
        rideStatus: RideStatus?,
        rideId: Long?,
        rideSupplier: RideSupplier?,
        isRideAccepted: Boolean,
        hasRideStatus: Boolean,
    ) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val route = requestLegsDelegate(
                rideStatus = rideStatus,
                currentActiveRideId = rideId,
                doAnyActiveRidesExist = !hasRideStatus,
                useIntermediateLoadingDialog = { response ->
                    imLateState.value = imLateMapper.map(response)
                    response.legs?.let { legs ->
                        val shownLegs = rideDetails?.let { mergeLegsWithRideDetails(legs, it) } ?: legs
                        ViaRiderApplication.getInstance().eventBus.post(
                            DrawerVisibilityEvent(true, Collections.unmodifiableList(shownLegs), isRideAccepted)
                        )
                    }
                },
                proposalId = proposalUuid,
                numberOfPassengers = rideDetails?.rideInfo?.passengers,
            ) ?: return@launch
            if (rideDetails != null) {
                rawTripRouteState.value = ViewState.Success(
                    route.copy(
                        legs = route.legs.map { leg ->
                            if (leg is TripRouteViaLegUIModel && leg.rideId == rideDetails.rideId) {
                                tripRouteMapper.enrichViaLegWithHeartbeatInfo(leg, rideDetails, rideStatus, rideSupplier)
                            } else leg
                        },
                        rideStatus = rideDetails.rideStatus,
                        rideId = rideDetails.rideId ?: route.rideId,
                    )
                )
            }
        }
    }

    /**
     * Loads the legs of [proposalId] without showing Loading and shows them: [useIntermediateLoadingDialog] gets the
     * server's answer first, and the route's ride is [currentActiveRideId] in [rideStatus]. A failure keeps the shown
     * route; it shows the error only when [doAnyActiveRidesExist] is false and nothing is shown yet. Returns the
     * shown route, or null on failure.
     */
    suspend fun requestLegsDelegate(
        rideStatus: RideStatus?,
        currentActiveRideId: Long?,
        doAnyActiveRidesExist: Boolean,
        useIntermediateLoadingDialog: (LegDetailsResponse) -> Unit,
        proposalId: String,
        numberOfPassengers: Int?,
    ): TripRouteUIModel? {
        val details = proposalDetails
        return try {
            val params = GetTripRouteDetailsFromLegacyMultiLegApi.Params(
                details?.context ?: getApplication<Application>(), proposalId, details?.proposalType.orEmpty(), details?.recurringRideType,
                rideStatus, true, numberOfPassengers ?: details?.passengersCount, LegsDetailsFlowType.INTERMODAL,
                if (details?.showImLateOption == true) ({ loadingState.value = true }) else null,
                details?.proposalPrice.orEmpty(), details?.pickupTimeConfig ?: DEFAULT_PICKUP_TIME_CONFIG,
            )
            val (route, response) = legacyRouteUseCase.execute(params)
            useIntermediateLoadingDialog(response)
            val shown = route.copy(rideStatus = rideStatus ?: route.rideStatus, rideId = currentActiveRideId ?: route.rideId)
            multiLegRepository.updateLegs(shown.legs)
            rawTripRouteState.value = ViewState.Success(shown)
            updateActiveLegDetails(response.legs?.firstOrNull { !it.liveVehicleData.isNullOrEmpty() })
            shown
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error("Failed to load legs of $proposalId", e)
            if (!doAnyActiveRidesExist && rawTripRouteState.value !is ViewState.Success<*>) {
                rawTripRouteState.value = ViewState.ErrorState(e)
            }
            null
        }
    }

    /**
     * The legs as the server sent them, the leg of the running ride taking the ride's status from its heartbeat
     * [rideDetails].
     */
    fun mergeLegsWithRideDetails(legs: List<MultiLeg>, rideDetails: RideDetails): List<MultiLeg> = legs.map { leg ->
        val status = rideDetails.rideStatus
        if (status != null && leg.rideId != null && leg.rideId == rideDetails.rideId) leg.copy(legRideStatus = status.name) else leg
    }

    /** Loads the trip opened by setProposalDetails again, keeping the shown route until the new one comes. */
    fun refreshTrips() {
        val details = proposalDetails ?: return
        loadTripDetails(
            details.context, details.proposalId, details.proposalType, details.recurringRideType, null, null, null,
            currentRideStatus, true, false, details.showImLateOption, details.passengersCount, details.flowType,
            details.proposalPrice, details.pickupTimeConfig, details.liveTripIds,
        )
    }

    fun resetScreen() {
        loadJob?.cancel()
        rawTripRouteState.value = ViewState.Loading()
        imLateState.value = null
        loadingState.value = false
        stateLiveData.value = null
        zoomStateFlow.value = ZoomState.DefaultZoomState
        multiLegRepository.reset()
        tripDetailsAnalytics.reset()
        if (fixedRouteRealTimeManagerLazy.isInitialized()) fixedRouteRealTimeManager.stop()
        lastFixedRouteStaleMinutes = null
    }

    fun onEndRideClicked() {
        tripDetailsAnalytics.trackAction(ACTION_END_RIDE)
        rideMapResetUseCase?.resetRide()
    }

    fun fetchWebVerification(
        locale: String,
        proposalUuid: String?,
        onSuccess: (WebVerificationResponse?) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        try {
            webVerificationRepository.requestWebVerification(
                RemoteTicketsStage.PURCHASE_TICKETS, locale, proposalUuid, { onSuccess(it) }, { onError(it) }, false,
            )
        } catch (e: IllegalStateException) {
            onError(e)
        }
    }

    /**
     * A buy-ticket button opens the purchase page of the remote tickets; a button with an app or a url opens
     * that app or page.
     */
    fun onFooterButtonClick(button: TripDetailsButtonUiModel, proposalRequest: Any?) {
        val route = tripRouteModel
        if (button.type == BUY_TICKET) {
            tripDetailsAnalytics.trackBuyTicketClick(AuthenticationServiceProvider.instance.getService().getUserId()?.toString())
            fetchWebVerification(Locale.getDefault().toString(), route?.proposalUuid, { response ->
                if (response == null || response.url.isNullOrEmpty()) {
                    dialogs.value = ErrorDialog(null)
                } else {
                    navigationEvents.value = RemoteTicketsNavItem(
                        response, AccessFromScreenEnum.Booking, proposalUUID = route?.proposalUuid,
                        stage = RemoteTicketsStage.PURCHASE_TICKETS, scheduledForNow = proposalRequest != null,
                    )
                }
            }, { e -> dialogs.value = ErrorDialog(e as? APIError) })
        } else if (!button.url.isNullOrEmpty() || !button.packageName.isNullOrEmpty()) {
            tripDetailsAnalytics.trackAction(button.type ?: ACTION_OPEN_EXTERNAL_APP)
            navigationEvents.value = ExternalAppsNavItem(button.packageName, button.url)
        }
    }

    fun buildShareMyRideAnalytics(rideId: Long?): ShareMyRideAnalyticsData {
        val route = tripRouteModel
        val legs = route?.legs.orEmpty()
        val viaLegs = legs.filterIsInstance<TripRouteViaLegUIModel>()
        val leg = viaLegs.firstOrNull { it.rideId == rideId }
        val rideType = when {
            route == null -> null
            viaLegs.size == legs.size -> TripDetailsRideType.MicroTransit
            viaLegs.size > 1 -> TripDetailsRideType.ThirdLegsIntermodal
            else -> TripDetailsRideType.Intermodal
        }
        return ShareMyRideAnalyticsData(
            clientTs = System.currentTimeMillis().toString(),
            tripId = route?.proposalUuid,
            rideType = rideType,
            pickupTs = leg?.pickupTimestamp,
            tripLeg = leg?.let { legs.indexOf(it) }?.takeIf { it >= 0 },
            viaTripLeg = leg?.let { viaLegs.indexOf(it) }?.takeIf { it >= 0 },
        )
    }

    fun getShareAnalyticsData(rideId: Long?): ShareMyRideAnalyticsData = buildShareMyRideAnalytics(rideId)

    /** What the cancellation analytics report about the ride shown. */
    fun getRideCancellationData(): CancelRideAnalyticsData {
        val route = tripRouteModel
        val viaLeg = route?.legs?.filterIsInstance<TripRouteViaLegUIModel>()?.firstOrNull { it.rideId == route.rideId }
        return CancelRideAnalyticsData(
            rideType = buildShareMyRideAnalytics(route?.rideId).rideType,
            proposalUuid = route?.proposalUuid,
            pickupTs = viaLeg?.pickupTimestamp,
        )
    }

    /** Fetches the cancellation fee of the shown ride ahead of its cancel confirmation. */
    fun prepareRideCancellation() {
        val rideId = tripRouteModel?.rideId ?: return
        cancellationDetails = null
        GetCancellationDetailsRequest(
            credentials(), CityManagerLocator.getCityManager().getCurrentCityId(), rideId, clientUtil.getClientDetails(),
            heartbeatInfoRepository.getHeartbeatInfoFlow().value.rideSupplier,
            { cancellationDetails = it },
            { logger.warning("cancellation details of $rideId not loaded", it) },
        ).send()
    }

    private fun credentials(): WhoAmI? =
        if (JwtEntryPoint.get().isAuthenticated) null else appComponent.getAccountRepository().getCredentials().orElse(null)

    /**
     * Asks the rider to confirm, then cancels [rideId]: the home search replaces the trip details and a snackbar
     * tells the ride is cancelled; a failure shows an error.
     */
    fun cancelRide(
        rideId: Long,
        activity: FragmentActivity,
        cancelRideParams: GetCancellationDetailsResponse?,
        cancelReason: CancellationLog,
    ) {
        onCancelConfirmedCallback = null
        activityRef = WeakReference(activity)
        val cancellation = (cancelRideParams ?: cancellationDetails)?.cancellation
        val fee = cancellation?.cancellationFee
        val confirm = DialogModel2(
            dialogTag = CANCEL_DIALOG_TAG,
            title = activity.getString(R.string.cancel_ride),
            message = cancellation?.feeExplanation?.takeIf { it.isNotEmpty() } ?: activity.getString(R.string.cancel_ride_dialog_title_no_charge),
            primaryButtonText = fee?.let { activity.getString(R.string.cancel_ride) + " | " + it } ?: activity.getString(R.string.cancel_ride),
            primaryButtonClick = { confirmCancellation(rideId, cancelReason) },
            secondaryButtonText = activity.getString(R.string.dismiss),
            secondaryButtonClick = { cancelConfirmDialog = null },
            onDismissed = { cancelConfirmDialog = null },
        )
        cancelConfirmDialog = confirm
        dialogManager.enqueueDialog(confirm)
    }

    /**
     * Cancels the single ride [rideId] from the ride options. A boarded ride can't be cancelled any more. The
     * rider confirms first; [onCancelConfirmed] runs once the cancellation went through.
     */
    fun cancelSingleRide(
        rideId: Long,
        activity: FragmentActivity,
        cancelRideParams: GetCancellationDetailsResponse?,
        cancellationSource: CancellationLog,
        rideStatus: RideStatus?,
        onCancelConfirmed: (() -> Unit)?,
    ) {
        if (rideStatus == RideStatus.BOARDED) return
        cancelRide(rideId, activity, cancelRideParams, cancellationSource)
        onCancelConfirmedCallback = onCancelConfirmed
    }

    private fun confirmCancellation(rideId: Long, cancelReason: CancellationLog) {
        cancelConfirmDialog = null
        progressState.value = true
        viewModelScope.launch {
            try {
                multiLegRepository.cancelPrescheduledRecurringSeriesRide(
                    credentials(), CityManagerLocator.getCityManager().getCurrentCityId(), clientUtil.getClientDetails(),
                    rideId, cancelReason.analyticsName,
                )
                progressState.value = false
                // The trip details were shown over the home search, whose state the machine keeps, and hiding them
                // changes no state that would bring the search back: the search takes their place.
                drawerRouter.showHomeSearch()
                activityRef?.get()?.findViewById<View>(R.id.rlMain)?.let { RideCancelledSnackBar.show(it).show() }
                refreshTrips()
                onCancelConfirmedCallback?.invoke()
                onCancelConfirmedCallback = null
                TripDetailsDependencies.get(getApplication<Application>()).getTripDetailsUseCase()(rideId) {}
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                progressState.value = false
                dialogs.value = ErrorDialog(e as? APIError)
            }
        }
    }

    // region map

    override val zoomState: Flow<ZoomState>
        get() = zoomStateFlow

    /** The trip's zoom button comes from the trip details zoom button view model. */
    override fun observeZoomButtons(): Flow<ZoomButtonModel>? = null

    /**
     * The zoom button was tapped: the map zooms on the ride's points for the button's zoom type
     * (the pickup, the drop-off, the van and the rider's own location).
     */
    override fun bindZoomModel(activity: RiderActivity, model: VisibleZoomButtonUIModel<*>) {
        val heartbeatInfo = heartbeatInfoRepository.getHeartbeatInfo()
        val vanLocation = heartbeatInfo.vanInfo?.currentLocation?.latlng
        val points: List<ViaLatLng?> = when (model.zoomType) {
            WaitForRideZoomType.PICKUP_AND_LOCATION -> listOf(heartbeatInfo.pickupLocation?.latlng, RiderActivity.getCurrentLocation())
            WaitForRideZoomType.PICKUP_AND_VAN -> listOf(heartbeatInfo.pickupLocation?.latlng, vanLocation)
            InRideZoomType.VAN_LOCATION -> listOf(vanLocation)
            InRideZoomType.VAN_AND_DROPOFF -> listOf(vanLocation, heartbeatInfo.dropoffLocation?.latlng)
            else -> listOf(RiderActivity.getCurrentLocation())
        }
        val zoomPoints = points.filterNotNull()
        if (zoomPoints.isEmpty()) return
        tripDetailsAnalytics.markZoomPending()
        zoomStateFlow.value = ZoomState.SimpleZoomOnPoints(zoomPoints)
    }

    /**
     * The live fixed-route vehicles it polls, with their paths, and the van's route with its stops
     * (the van route controller's, from the ride's heartbeat).
     */
    override fun observeMapState(): Flow<MapElementsModelsContainer> =
        combine(fixedRouteRealTimeManager.liveTrips, vanRouteRepository.getMapEvents()) { liveTrips, vanRoute -> fixedRouteMapElements(liveTrips) + vanRoute }

    /**
     * The live trips of the tracked targets: each target's first trip is its primary one, and a trip
     * without its own line colour takes its target's.
     */
    private fun fixedRouteMapElements(liveTrips: List<FixedRouteLiveTrip>): MapElementsModelsContainer {
        if (liveTrips.isEmpty()) return MapElementsModelsContainer()
        val trackingTargets = fixedRouteRealTimeManager.currentTargets
        val trackedTripIds = trackingTargets.flatMap { it.tripIds }.toSet()
        val trackedPrimaryTripIds = trackingTargets.mapNotNull { it.tripIds.firstOrNull() }.toSet()
        val lineColorByTripId = trackingTargets
            .flatMap { target -> target.tripIds.map { it to target.lineColor } }
            .toMap()
        return fixedRouteDataMapper.buildMapState(
            getApplication<Application>(), liveTrips, trackedTripIds, trackedPrimaryTripIds, lineColorByTripId,
        )
    }

    // endregion

    // region upcoming ride details dialog

    override fun onUpcomingRideDialogShown(bannerItem: UpcomingRidesListItem.UpcomingRideItem) {
        tripDetailsAnalytics.trackBannerImpression(bannerItem)
    }

    override fun rideInProgressFlow(): StateFlow<Boolean> = rideInProgressState

    /** The ride in progress takes the place of the upcoming ride: its details drawer is shown. */
    override fun onRideInProgress() {
        drawerRouter.showRideDetails()
    }

    override fun cancellingRideFlow(): StateFlow<Boolean> = progressFlow

    // endregion

    fun onRideFinishedDelegate() {
        resetScreen()
        drawerRouter.closeDrawer()
    }

    companion object {
        @JvmField
        val logger: ViaLogger = ViaLogger.getLogger(TripDetailsViewModel::class.java)
        private const val BUY_TICKET = "BUY_TICKET"
        private const val ACTION_END_RIDE = "end_ride"
        private const val ACTION_OPEN_EXTERNAL_APP = "open_external_app"
        private const val CANCEL_DIALOG_TAG = "ride_cancellation_dialog"
        private const val ETA_INFO_WINDOW_MIN_ZOOM = 14f
        private val DEFAULT_PICKUP_TIME_CONFIG = PickupTimeConfig(live = false, format = PickupTimeFormat.ABSOLUTE)

        /** Pairs the latest heartbeat with the map elements (the combine transform of the two flows). */
        @JvmStatic
        fun combineHeartbeatWithElements(
            heartbeatInfo: HeartbeatInfo?,
            elements: MapElementsModelsContainer?,
            continuation: Continuation<in Pair<HeartbeatInfo?, MapElementsModelsContainer?>?>?,
        ): Any? = heartbeatInfo to elements

        private fun <T> ViewState<T>.toRequestState(): RequestState<T> = when (this) {
            is ViewState.Success -> RequestState.Success(data)
            is ViewState.ErrorState -> RequestState.ErrorState(error)
            is ViewState.Loading -> RequestState.Loading()
        }
    }
}
