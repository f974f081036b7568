/*
 * Drives the map and bottom-sheet side of the rider's idle trip states, where origin and
 * destination are picked. It reacts to each state change in onStateChanged by sending view actions
 * that move the camera, show bottom views or hide the keyboard; those actions carry finish and
 * cancel events back into the state machine. It combines POI, origin/destination and arc marker
 * flows into one map model, and keeps the current-location button's LiveData and a zoom StateFlow
 * up to date from drawer visibility, map moves and GPS distance. It also turns public-transport
 * timetable results, either from the timetable activity or from direct POI selection, into a
 * departure timestamp for the proposal request.
 */
package via.rider.viewmodel

import javax.inject.Inject

import dagger.hilt.android.lifecycle.HiltViewModel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.provider.Settings
import android.view.MotionEvent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import java.util.Arrays
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import via.rider.AppComponent
import via.rider.ViaRiderApplication
import via.rider.account.data_manager.AccountManager
import via.rider.activities.PublicTransportTimetableActivity
import via.rider.activities.RiderActivity
import via.rider.activities.common.openAppSettings
import via.rider.components.components.AddressBottomView
import via.rider.components.components.timetable.PublicTransportTimetableBottomView
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.dialog.models.DialogModel2
import via.rider.features.home_search_screen.HomeSearchDrawerScreen
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.usecases.GetOriginDestinationArcMarkerUseCase
import via.rider.features.map.usecases.GetOriginDestinationMarkersUseCase
import via.rider.features.poi.repository.GetPoiMarkerModelsUseCase
import via.rider.features.poi.viewmodel.PoiSelectionHelper
import via.rider.features.proposal.ui.ProposalsLoadingDrawerScreen
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.ZoomButtonModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.infra.utils.LocationUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.MapInteractionHost
import via.rider.repository.PoiDataRepository
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickShowLineDetailsEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickHomeTimeslotsErrorDialogOkEvent
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.payload.MarkerClickPayload
import via.rider.statemachine.payload.PublicTransportTimeTableSelectionPayload
import via.rider.frontend.network.NetworkResult
import via.rider.statemachine.states.idle.HomeTimeslotsErrorDialogState
import via.rider.statemachine.states.idle.IdleEnableLocationServicesDialogState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedDestinationAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.viewaction.BottomSheetHeightPayload
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.util.ApiErrorListener
import via.rider.util.CitySynchronizer
import via.rider.util.GeoUtils
import via.rider.util.LocationHelper
import via.rider.util.PermissionUtils
import via.rider.util.ViaPermission
import via.smvvm.ActionEvent
import via.smvvm.StateMachineDelegate
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * Hilt-injected ViewModel for the IdleState family. It works both as the state machine's delegate,
 * turning dialog clicks into events, and as the map host, exposing marker, zoom and interaction
 * flows. Its two collectors are started from init in viewModelScope, so they live exactly as long
 * as the ViewModel.
 */
@HiltViewModel
class IdleViewModel @Inject constructor(
    application: ViaRiderApplication,
    private val tripStateMachine: TripStateMachine,
    private val originDestinationMarkersUseCase: GetOriginDestinationMarkersUseCase,
    private val originDestinationArcMarkerUseCase: GetOriginDestinationArcMarkerUseCase
) : ViaRiderStateMachineViewModel<IdleState<*>>(application), StateMachineDelegate, MapViewModel, MapInteractionHost {

    /**
     * Read only through observeZoomButtons.
     */
    private var zoomButtonFlow: Flow<ZoomButtonModel>? = null

    /**
     * Starts at VISIBLE rather than one of the ANIMATE_ values, so the first computed visibility
     * always differs and is always written.
     */
    private var currentLocationVisibility: MutableLiveData<AnimatedVisibility> = MutableLiveData(AnimatedVisibility.VISIBLE)

    /**
     * Its drawerScreenFlow and isDrawerVisibleFlow gate the POI layer, user map interactions and
     * the current-location button.
     */
    private val drawerRouter = DrawerRouterProvider.DefaultDrawerRouterFactory.create(application)
    /**
     * Source of the camera's current target (getMapLocation) and zoom (getZoomLevel), which most
     * onStateChanged branches read.
     */
    private val mapCameraProvider = AppComponent.getAppComponent().getMapMainHandler()
    /**
     * Holds the rider's current origin and destination selections; timetable and POI handling read
     * them to decide which end a stop belongs to.
     */
    private val mapActivityMarkers = AppComponent.getAppComponent().getMapActivityHandler()

    private val poiMarkerModelsUseCase = GetPoiMarkerModelsUseCase.instance

    // The arc is only shown with origin/destination markers, POIs are hidden while proposals load
    private val mapElements: Flow<MapElementsModelsContainer> = combine(
        poiMarkerModelsUseCase.mapElementsFlow,
        originDestinationMarkersUseCase.observeMarkers(),
        originDestinationArcMarkerUseCase.observeArcMarkers(),
        drawerRouter.drawerScreenFlow
    ) { poiModels, originDestinationModelState, originDestinationArcModelState, drawerScreen ->
        originDestinationModelState
            .plus(if (originDestinationModelState.markers.isEmpty()) null else originDestinationArcModelState)
            .plus(if (drawerScreen is ProposalsLoadingDrawerScreen) null else poiModels)
    }

    /**
     * Zoom target for the map. ClickSetOnMapEvent and a granted zoom-button permission set it to
     * ZoomOnPoint at 17.0; a user drag on the home search screen resets it to NoZoomState.
     */
    override val zoomState: MutableStateFlow<ZoomState> = MutableStateFlow(ZoomState.NoZoomState)

    /**
     * No replay and no buffer, so an emit waits until current collectors take it, and is lost if
     * nobody collects at that moment.
     */
    private val mapChangeEvents = MutableSharedFlow<Unit>()

    init {
        // Both helpers only launch collectors, so init returns at once and the order between them
        // does not matter.
        toggleCurrentLocationButtonVisibilityWhenNeeded()
        focusMapOnSetOnMapClick()
    }

    /**
     * Refreshes the account from the network after the rider asks to re-check email verification.
     * It is started only from onStateChanged, in a RefreshEmailVerificationStateInterface state.
     */
    private fun callGetAccount() {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                // The request runs on the IO dispatcher; the rest of the coroutine stays on
                // Default.
                val response = withContext(Dispatchers.IO) {
                    AccountManager.getInstance()
                        .getNetwork(
                            shouldSave = true,
                            failureInvestigation = RequestFailureInvestigation(
                                this.javaClass,
                                "IdleViewModel: callGetAccount, success"
                            )
                        )
                }

                val getAccountResponse = (response as? NetworkResult.Success)?.result

                // The finish event is sent after success and also after an exception, so the state
                // machine always leaves the refresh state.
                sendEvent(ClickRefreshEmailVerificationFinishedEvent::class.java)
            } catch (exception: Exception) {
                sendEvent(ClickRefreshEmailVerificationFinishedEvent::class.java)
            }
        }
    }

    /**
     * Zooms the map to the address being edited when the rider picks "set on map".
     */
    private fun focusMapOnSetOnMapClick() {
        viewModelScope.launch {
            tripStateMachine.eventFlow
                .filterIsInstance<ClickSetOnMapEvent>()
                .collect {
                    // The state is read when the event arrives: origin while editing the origin,
                    // destination while editing the destination. In any other state no zoom is
                    // set, and none is set either when that selection is null.
                    val location = when (getCurrentState()) {
                        is EditOriginAddressState -> mapActivityMarkers.getOriginSelection()
                        is EditDestinationAddressState -> mapActivityMarkers.getDestinationSelection()
                        else -> null
                    }
                    location?.let { selection ->
                        zoomState.value = ZoomState.ZoomOnPoint(selection.latLng, 17.0)
                    }
                }
        }
    }

    /**
     * Recomputes the button on each drawer visibility emission; the emitted value itself is
     * ignored. GPS is passed as null, so shouldShowCurrentLocationButton falls back to the last
     * known location.
     */
    private fun toggleCurrentLocationButtonVisibilityWhenNeeded() {
        viewModelScope.launch {
            drawerRouter.isDrawerVisibleFlow.collect {
                updateCurrentLocationButtonVisibility(null, mapCameraProvider.getMapLocation().value)
            }
        }
    }

    /**
     * True only when a map location exists and the GPS fix is more than 5 m from it (distanceTo is
     * in metres). With no GPS fix, the 5.0 default is not greater than 5.0, so the result is
     * false. Example: a map centre 12 m away gives true; 3 m away gives false.
     */
    private fun isMapMovedBeyondThreshold(gpsLocation: Location?, currentMapLocation: Location?): Boolean {
        return currentMapLocation != null && (gpsLocation?.distanceTo(currentMapLocation) ?: 5.0f) > 5.0f
    }

    /**
     * Only the two non-on-map POI marker states count here; the on-map POI states do not hide the
     * button.
     */
    private fun isPoiMarkerSelected(): Boolean {
        return getCurrentState() is OriginPoiMarkerSelectedState || getCurrentState() is DestinationPoiMarkerSelectedState
    }

    /**
     * The activity must be a RiderActivity, or the cast throws ClassCastException. The dialog
     * cannot be cancelled; "yes" opens the app's settings screen, while "no" and dismissal do
     * nothing.
     */
    private fun showLocationPermissionDialog(activity: Activity) {
        val dialogManager = DialogManagerProvider.getDialogManager(activity)
        val riderActivity = activity as RiderActivity
        val message = activity.getString(hinwech.neumunster.R.string.permission_location_prompt)
        val positiveButtonText = activity.getString(via.rider.infra.R.string.yes)
        val negativeButtonText = activity.getString(via.rider.infra.R.string.no)
        dialogManager.showDialog(
            riderActivity,
            DialogModel2(
                dialogTag = "grant_permission_location_dialog",
                isNotCancelable = true,
                message = message,
                primaryButtonText = positiveButtonText,
                primaryButtonClick = { (activity as RiderActivity).openAppSettings() },
                secondaryButtonText = negativeButtonText,
                secondaryButtonClick = {},
                onDismissed = {}
            )
        )
    }

    /**
     * Same shape as the permission dialog. Its positive button launches the system location
     * settings through a start_activity view action with request code 19, the same action
     * getLocationDialogEvent sends.
     */
    private fun showLocationDisabledDialog(activity: Activity) {
        val dialogManager = DialogManagerProvider.getDialogManager(activity)
        val riderActivity = activity as RiderActivity
        val message = activity.getString(hinwech.neumunster.R.string.please_enable_location)
        val positiveButtonText = activity.getString(hinwech.neumunster.R.string.open_location_settings)
        val negativeButtonText = activity.getString(hinwech.neumunster.R.string.cancel)
        dialogManager.showDialog(
            riderActivity,
            DialogModel2(
                dialogTag = "turned_off_location_dialog",
                isNotCancelable = true,
                message = message,
                primaryButtonText = positiveButtonText,
                primaryButtonClick = {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    sendViewAction(ActionEvent("start_activity", IntentViewActionPayload(intent, 19)))
                },
                secondaryButtonText = negativeButtonText,
                secondaryButtonClick = {},
                onDismissed = {}
            )
        )
    }

    /**
     * Decides the button's visibility from GPS, map position, location settings and the current
     * state; the currentState argument is not read.
     */
    private fun shouldShowCurrentLocationButton(currentGpsLocation: Location?, currentMapLocation: ViaLatLng?, currentState: IdleState<*>): AnimatedVisibility {
        // A null GPS argument, which every caller in this class passes, falls back to the helper's
        // last location.
        val gpsLocation = currentGpsLocation ?: LocationHelper.getInstance().getLastLocation2()
        // The ViaLatLng is copied into a Location so that distanceTo can be used; with no
        // argument, the camera provider's current target is used instead.
        val mapLocation: Location? = if (currentMapLocation != null) {
            Location("gps").apply {
                latitude = currentMapLocation.lat
                longitude = currentMapLocation.lng
            }
        } else {
            mapCameraProvider.getMapLocation().value?.let { value ->
                Location("gps").apply {
                    latitude = value.lat
                    longitude = value.lng
                }
            }
        }
        val baseContext: Context? = getApplication<Application>().baseContext
        val locationServicesEnabled = LocationUtils.isLocationServicesEnabled(baseContext)
        // The !! throws if the application's base context is null.
        val hasLocationPermission = PermissionUtils.hasPermission(baseContext!!, ViaPermission.Location)
        // && binds tighter than ||, so this reads: services off, OR no permission, OR (a GPS fix
        // exists AND the map is more than 5 m from it).
        if (!locationServicesEnabled || !hasLocationPermission || gpsLocation != null && isMapMovedBeyondThreshold(gpsLocation, mapLocation)) {
            // Even when one of those holds, the button is shown only while the state is one of the
            // two map-moving states passed to getMapMovingVisibility; every other path returns
            // ANIMATE_INVISIBLE.
            val mapMovingVisibility = getMapMovingVisibility()
            if (mapMovingVisibility == AnimatedVisibility.ANIMATE_VISIBLE) {
                return AnimatedVisibility.ANIMATE_VISIBLE
            }
        }
        return AnimatedVisibility.ANIMATE_INVISIBLE
    }

    override fun getPreferredZoomLevels(): List<Int> {
        return listOf(15, 5)
    }

    override fun observeZoomButtons(): Flow<ZoomButtonModel>? = zoomButtonFlow

    /**
     * Only user moves on the home search drawer screen count. They clear any pending zoom target
     * and notify mapChangeEvents.
     */
    override fun onChangeMapAfterUserInteraction(motionEvent: MotionEvent?) {
        if (drawerRouter.drawerScreenFlow.value !is HomeSearchDrawerScreen) {
            return
        }
        zoomState.value = ZoomState.NoZoomState
        // emit suspends until the collectors receive it, so it runs in a coroutine and this
        // callback does not block.
        viewModelScope.launch {
            mapChangeEvents.emit(Unit)
        }
    }

    /** The timetable screen's result (request code 15), which [onActivityResult] handles. */
    override fun getHandledRequestCodes(): MutableList<Int> = mutableListOf(15)

    /**
     * Opens the stop's full timetable for the pickup or the drop-off, with the ride's origin and
     * destination as chosen so far; its result comes back to [onActivityResult].
     */
    fun openTimetable(poi: PoiEntity, isPickup: Boolean) {
        // The origin and destination extras are null when no selection exists yet.
        val intent = Intent(getApplication<Application>(), PublicTransportTimetableActivity::class.java)
            .putExtra("poi_id", poi.externalId)
            .putExtra("origin", mapActivityMarkers.getOriginSelection()?.latLng?.googleStyleLatLng)
            .putExtra("destination", mapActivityMarkers.getDestinationSelection()?.latLng?.googleStyleLatLng)
            .putExtra("timetable_pickup", isPickup)
        sendViewAction(ActionEvent("start_activity", IntentViewActionPayload(intent, 15)))
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): Boolean {
        // The base class sees every result first. This method reports true only for a successful
        // timetable result.
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 15) {
            if (resultCode == Activity.RESULT_OK) {
                // While the origin is being set, the stop under the origin marker is looked up. It
                // is dispatched as a PoiSelectedEvent, with a null payload when nothing matches.
                if (getCurrentState() is SetOriginState) {
                    val poiEntity = mapActivityMarkers.getOriginSelection()
                        ?.let { PoiDataRepository.getPoiEntity(it.latLng.googleStyleLatLng) }
                    eventDispatcher().dispatch(Event.Builder(PoiSelectedEvent::class.java).setPayload(poiEntity))
                } else {
                    // The stop whose departure was picked (poi_location) is the drop-off, as the stop's
                    // set-as button makes it.
                    val stop = PoiDataRepository.getPoiEntity(data?.getParcelableExtra<LatLng>("poi_location"))
                    PoiSelectionHelper.handlePoiSelection(stop, false, mapActivityMarkers)
                    // Missing extras fall back to -1 for the timestamps and 0 for the walking
                    // time, the same defaults handlePoiSelection uses.
                    val fromTimestampInMillis = data?.getLongExtra("public_transport_ride_timestamp", -1L) ?: -1L
                    val toTimestampInMillis = data?.getLongExtra("public_transport_ride_end_timestamp", -1L) ?: -1L
                    val walkingTime = data?.getLongExtra("walking_time_to_wlp", 0L) ?: 0L

                    val paramsMap = HashMap<String, String>()
                    paramsMap["timetable_usage"] = if (fromTimestampInMillis > 0L) "departure_option" else "manual"
                    paramsMap["from_ts"] = fromTimestampInMillis.toString()
                    paramsMap["to_ts"] = toTimestampInMillis.toString()

                    // The walking time is in seconds and is taken off the departure time in
                    // milliseconds. Example: a departure at 1,000,000 ms with 120 s of walking
                    // gives 1,000,000 - 120,000 = 880,000. Without a positive departure time the
                    // payload timestamp is null.
                    val timestampInMillis = if (fromTimestampInMillis > 0) {
                        fromTimestampInMillis - TimeUnit.SECONDS.toMillis(walkingTime)
                    } else {
                        null
                    }
                    sendEventWithPayload(DestinationIsReadyForProposalEvent::class.java, PublicTransportTimeTableSelectionPayload(timestampInMillis))
                }
                return true
            } else {
                // A cancelled or failed timetable result ends the POI selection animation, and the
                // method still returns false.
                sendEvent(ClickDismissPoiSelectionAnimationFinishedEvent::class.java)
            }
        }
        return false
    }

    override fun observeMapState(): Flow<MapElementsModelsContainer> = mapElements

    /**
     * The zoom button needs location services first, then the location permission.
     */
    override fun bindZoomModel(activity: RiderActivity, zoomButtonModel: VisibleZoomButtonUIModel<*>) {
        LOGGER.debug("onZoomClick called")
        if (LocationUtils.isLocationServicesEnabled(activity)) {
            activity.permissionManager.requestPermissions(
                arrayOf(ViaPermission.Location),
                {
                    // The !! throws if RiderActivity has no current location when the permission
                    // callback runs.
                    val lastLocation = RiderActivity.getCurrentLocation()
                    zoomState.value = ZoomState.ZoomOnPoint(lastLocation!!, 17.0)
                },
                {
                    showLocationPermissionDialog(activity)
                }
            )
        } else {
            showLocationDisabledDialog(activity)
        }
    }

    /**
     * Bottom boundaries are calculated except while the state is a set-on-map or map-moving state.
     * The map logo is never placed by this action.
     */
    fun updateBottomSheetHeight(fixedHeight: Int) {
        val calculateBottomBoundaries = !ObjectUtils.isInstanceOfAny(
            getCurrentState(),
            SetOnMapInterface::class.java,
            MapMovingStateInterface::class.java
        )
        sendViewAction(
            ActionEvent(
                "calculate_height_view_action",
                BottomSheetHeightPayload(
                    fixedHeight,
                    calculateBottomBoundaries,
                    dontPlaceMapLogo = true
                )
            )
        )
    }

    fun getCurrentLocationVisibility(): MutableLiveData<AnimatedVisibility> {
        return currentLocationVisibility
    }

    /**
     * Classes are matched exactly, so subclasses of these dialog states fall through to null.
     * Dismissing the timeslots error also sends a back-button view action before returning the
     * same OK event the button gives.
     */
    override fun getDismissEvent(fromState: State<*>): Class<out Event<*>>? {
        if (fromState::class.java == IdleEnableLocationServicesDialogState::class.java) {
            return ClickIdleEnableLocationServicesDialogNegativeEvent::class.java
        } else if (fromState::class.java == HomeTimeslotsErrorDialogState::class.java) {
            sendViewAction(
                ActionEvent(
                    "activity_back_button_click_action",
                    Any()
                )
            )
            return ClickHomeTimeslotsErrorDialogOkEvent::class.java
        } else {
            return null
        }
    }

    /**
     * Hands the two map-moving state classes to getVisibilityForStates, with ANIMATE_VISIBLE for a
     * match and ANIMATE_INVISIBLE otherwise. The !! assumes that helper returns non-null.
     */
    fun getMapMovingVisibility(): AnimatedVisibility {
        val states = ArrayList<Class<*>>()
        states.add(SetOriginMapMovingState::class.java)
        states.add(SetDestinationMapMovingState::class.java)
        return getVisibilityForStates(
            IdleState::class.java,
            states,
            {
                AnimatedVisibility.ANIMATE_VISIBLE
            },
            AnimatedVisibility.ANIMATE_INVISIBLE
        )!!
    }

    fun getMapChangeFlow(): SharedFlow<Unit> = mapChangeEvents

    /**
     * One value per map move the rider made on the home search screen: true while no zoom is
     * requested on the map (the move has just cleared it).
     */
    val mapInteractionFlow: Flow<Boolean>
        get() = mapChangeEvents.map { zoomState.value is ZoomState.NoZoomState }

    /**
     * Visible in a timetable state, otherwise visible in a line-details state, otherwise
     * invisible.
     */
    fun getPublicTransportationTimetableVisibility(): AnimatedVisibility {
        // The inner call, used as the fallback, is evaluated before the outer one because it is an
        // argument, so both interface checks always run.
        val visibility = ifInterfaceReturnOrElse(
            IdlePublicTransportationTimetableInterface::class.java,
            { AnimatedVisibility.ANIMATE_VISIBLE },
            // The sheet shows a departure's line details too.
            ifInterfaceReturnOrElse(IdlePublicTransportationLineDetailsInterface::class.java, { AnimatedVisibility.ANIMATE_VISIBLE }, AnimatedVisibility.ANIMATE_INVISIBLE)
        )
        LOGGER.debug("getPublicTransportationTimetableVisibility $visibility")
        return visibility!!
    }

    /**
     * Sends an animated camera move; the map view reports MapMoveFinishedEvent or
     * MapMoveCanceledEvent when it completes.
     */
    fun moveCameraTo(
        targetLocation: LatLng,
        targetZoomLevel: Float?
    ) {
        // This position, at targetZoomLevel or 17 when null, is what the finish and cancel events
        // carry.
        val cameraPosition = CameraPosition
            .Builder()
            .target(targetLocation)
            .zoom(targetZoomLevel ?: 17.0f)
            .build()
        // The animated camera update itself targets zoom 17, whatever targetZoomLevel is.
        val zoomLevel = 17.0f
        sendViewAction(
            ActionEvent(
                "map_camera_update_action",
                MapCameraUpdatePayload(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder()
                            .target(targetLocation)
                            .zoom(zoomLevel)
                            .build()
                    ),
                    ViaLatLng(targetLocation),
                    Event.Builder(MapMoveFinishedEvent::class.java).setPayload(cameraPosition),
                    Event.Builder(MapMoveCanceledEvent::class.java).setPayload(cameraPosition)
                )
            )
        )
    }

    fun onBackButtonClick() {
        sendEvent(ClickActivityBackButtonEvent::class.java)
    }

    /**
     * Replaces any callback set before on poiMarkerModelsUseCase.
     */
    fun setMapCallback(mapCallback: MapViewModel.MapCameraState) {
        poiMarkerModelsUseCase.mapCallback = mapCallback
    }

    /**
     * The counterpart of getDismissEvent for the positive button: on the location services dialog
     * it opens the system settings with request code 19 and returns the positive event. The
     * timeslots error returns its OK event without the back-button action.
     */
    override fun getLocationDialogEvent(fromState: State<*>): Class<out Event<*>>? {
        if (fromState::class.java == IdleEnableLocationServicesDialogState::class.java) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            sendViewAction(
                ActionEvent(
                    "start_activity",
                    IntentViewActionPayload(intent, 19)
                )
            )
            return ClickIdleEnableLocationServicesDialogPositiveEvent::class.java
        } else if (fromState::class.java == HomeTimeslotsErrorDialogState::class.java) {
            return ClickHomeTimeslotsErrorDialogOkEvent::class.java
        } else {
            return null
        }
    }

    /**
     * Handles a POI picked with or without a departure time. It is treated as the destination when
     * the origin is not being set and an origin already exists; otherwise it is sent as a plain
     * POI selection.
     */
    fun handlePoiSelection(
        fromTimestampInMillis: Long?,
        toTimestampInMillis: Long?,
        poiEntity: PoiEntity?
    ) {
        if (getCurrentState() !is SetOriginState && mapActivityMarkers.getOriginSelection() != null) {
            // then this is a destination
            val fromTimestampArrival = fromTimestampInMillis ?: -1L
            val toTimestampArrival = toTimestampInMillis ?: -1L
            // A null POI or walking time counts as 0 seconds of walking.
            val walkingTime = poiEntity?.walkingTimeToWlp ?: 0L

            val paramsMap = HashMap<String, String>()
            paramsMap["timetable_usage"] = if (fromTimestampArrival > 0L) "departure_option" else "manual"
            paramsMap["from_ts"] = fromTimestampArrival.toString()
            paramsMap["to_ts"] = toTimestampArrival.toString()

            // Same derivation as in onActivityResult: the departure time minus the walking seconds
            // converted to milliseconds, or null without a positive departure.
            val timestampInMillis = if (fromTimestampArrival > 0) {
                fromTimestampArrival - TimeUnit.SECONDS.toMillis(walkingTime)
            } else {
                null
            }
            // Approves the destination before the proposal event is sent.
            mapActivityMarkers.approveDestinationLocation(null)
            sendEventWithPayload(DestinationIsReadyForProposalEvent::class.java, PublicTransportTimeTableSelectionPayload(timestampInMillis))
        } else {
            // The payload may be null.
            eventDispatcher().dispatch(Event.Builder(PoiSelectedEvent::class.java).setPayload(poiEntity))
        }
    }

    /**
     * Lists the two dialog states and the two address-edit states.
     */
    override fun getAllowedStateClasses(): List<Class<*>> {
        return Arrays.asList<Class<*>>(
            IdleEnableLocationServicesDialogState::class.java,
            HomeTimeslotsErrorDialogState::class.java,
            EditOriginAddressState::class.java,
            EditDestinationAddressState::class.java,
        )
    }

    /**
     * Runs after the base class. Only the first matching branch of this chain runs, so a state
     * fitting several checks gets the earliest one; the persona check after the chain runs on
     * every change.
     */
    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType,
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)

        // A map that is ready and moving re-centres on the camera's own target at its current
        // zoom, and only when that target is known.
        if (isCurrentState(OriginMapReadyAndMovingState::class.java) || isCurrentState(DestinationMapReadyAndMovingState::class.java)) {
            val latLng = mapCameraProvider.getMapLocation().value?.googleStyleLatLng
            val zoomLevel = mapCameraProvider.getZoomLevel()
            if (latLng != null) {
                moveCameraTo(latLng, zoomLevel)
            }
        } else if (
            isCurrentState(SetOriginMovingToCurrentLocationState::class.java) ||
            isCurrentState(SetDestinationMovingToCurrentLocationState::class.java) ||
            isCurrentState(SetDestinationMovingToOriginCurrentLocationState::class.java) ||
            isCurrentState(SetOnMapDestinationMovingToCurrentLocationState::class.java) ||
            isCurrentState(SetOnMapOriginMovingToCurrentLocationState::class.java) ||
            isCurrentState(MapMovingToSelectedOriginAddressSuggestionState::class.java) ||
            isCurrentState(MapMovingToSelectedDestinationAddressSuggestionState::class.java)
        ) {
            // Moving to the current location or to a chosen suggestion animates to the camera
            // target at zoom 17. The finish and cancel events carry the provider's zoom instead,
            // and the keyboard is hidden only when a target exists.
            mapCameraProvider.getMapLocation().value.also { viaLatLng ->
                val latLng = viaLatLng?.googleStyleLatLng
                val zoomLevel = mapCameraProvider.getZoomLevel()
                if (latLng != null) {
                    val cameraPosition = CameraPosition
                        .Builder()
                        .target(latLng)
                        .zoom(zoomLevel)
                        .build()
                    sendViewAction(
                        ActionEvent(
                            "map_camera_update_action",
                            MapCameraUpdatePayload(
                                CameraUpdateFactory.newCameraPosition(
                                    CameraPosition.Builder()
                                        .target(latLng)
                                        .zoom(17.0f)
                                        .build()
                                ),
                                ViaLatLng(latLng),
                                Event.Builder(MapMoveFinishedEvent::class.java).setPayload(cameraPosition),
                                Event.Builder(MapMoveCanceledEvent::class.java).setPayload(cameraPosition)
                            )
                        )
                    )
                    sendViewAction(ActionEvent("set_keyboard_visibility_action", false))
                }
            }
        } else if (isCurrentState(DestinationPoiPublicTransportWithTimetableSelectedState::class.java) || isCurrentState(DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java)) {
            // A public-transport stop with a timetable shows the timetable bottom view and centres
            // on the selected destination. The origin branch below does the same for the origin.
            sendViewAction(
                ActionEvent(
                    "show_timetable_bottom_view_action",
                    PublicTransportTimetableBottomView.ViewType.TIME_TABLE
                )
            )
            mapActivityMarkers.getDestinationSelection()?.latLng?.googleStyleLatLng?.let {
                moveCameraTo(it, mapCameraProvider.getZoomLevel())
            }
        } else if (isCurrentState(OriginPoiPublicTransportWithTimetableSelectedState::class.java) || isCurrentState(OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java)) {
            sendViewAction(
                ActionEvent(
                    "show_timetable_bottom_view_action",
                    PublicTransportTimetableBottomView.ViewType.TIME_TABLE
                )
            )
            mapActivityMarkers.getOriginSelection()?.latLng?.googleStyleLatLng?.let {
                moveCameraTo(it, mapCameraProvider.getZoomLevel())
            }
        } else if (newState is MapMovingToPoiStateInterface && isMapReady) {
            // Origin when the new state is SetOriginState or the destination flow moving back to
            // the origin's POI; otherwise the destination selection is used.
            val isFromOriginSelection = newState is SetOriginState || newState is SetDestinationMovingToOriginPoiMarkerState
            val poiEntity = if (isFromOriginSelection) {
                mapActivityMarkers.getOriginSelection()
                    ?.let { PoiDataRepository.getPoiEntity(it.latLng.googleStyleLatLng) }
            } else {
                mapActivityMarkers.getDestinationSelection()
                    ?.let { PoiDataRepository.getPoiEntity(it.latLng.googleStyleLatLng) }
            }

            val mapLocation = mapCameraProvider.getMapLocation().value
            val zoomLevel = mapCameraProvider.getZoomLevel()
            mapLocation?.let { viaLatLng ->
                val markerClickPayload = MarkerClickPayload(MapMarkerType.POI, null, poiEntity)
                val cameraUpdate = GeoUtils.viaLatLngToLatLng(viaLatLng)?.let {
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder().target(it).zoom(zoomLevel).build()
                    )
                }
                // If the conversion to LatLng yields null, the view action is still sent, but with
                // a null payload.
                sendViewAction(
                    ActionEvent(
                        "map_camera_update_action",
                        cameraUpdate?.let {
                            MapCameraUpdatePayload(
                                cameraUpdate,
                                viaLatLng,
                                Event.Builder(ClickMapMarkerAnimationFinishedEvent::class.java).setPayload(markerClickPayload),
                                Event.Builder(ClickMapMarkerAnimationCanceledEvent::class.java).setPayload(markerClickPayload)
                            )
                        }
                    )
                )
            }
        } else if (newState is MapMovingToManualSelectionStateInterface && isMapReady) {
            // The !! throws if the conversion returns null. The keyboard is hidden even when there
            // is no camera target.
            mapCameraProvider.getMapLocation().value?.let { viaLatLng ->
                val zoomLevel = mapCameraProvider.getZoomLevel()
                val latLng = GeoUtils.viaLatLngToLatLng(viaLatLng)
                moveCameraTo(latLng!!, zoomLevel)
            }
            sendViewAction(ActionEvent("set_keyboard_visibility_action", false))
        } else if (isCurrentState(OriginPoiMarkerSelectedState::class.java) ||
            isCurrentState(OriginOnMapPoiMarkerSelectedState::class.java) ||
            isCurrentState(DestinationPoiMarkerSelectedState::class.java) ||
            isCurrentState(DestinationOnMapPoiMarkerSelectedState::class.java)
        ) {
            // Every POI marker selection, on-map or not, shows the address bottom view in POI
            // selection mode.
            sendViewAction(
                ActionEvent(
                    "show_address_bottom_view_action",
                    AddressBottomView.ViewType.POI_SELECTION
                )
            )
        } else if (isCurrentState(SetOriginMovingToFavoriteMarkerState::class.java) ||
            isCurrentState(SetDestinationMovingToFavoriteMarkerState::class.java) ||
            isCurrentState(SetDestinationMovingToOriginFavoriteMarkerState::class.java) ||
            (getCurrentState() is MovingToFavoriteMarkerInterface && isMapReady)
        ) {
            // The first origin check tests newState while the second tests the current state; any
            // other favourite-marker state uses the destination selection.
            val isOriginSelection = newState is SetOriginMovingToFavoriteMarkerState || isCurrentState(SetDestinationMovingToOriginFavoriteMarkerState::class.java)
            val viaLatLng = if (isOriginSelection) mapActivityMarkers.getOriginSelection()?.latLng else mapActivityMarkers.getDestinationSelection()?.latLng
            viaLatLng?.let {
                // Unlike the POI branch, this payload carries no entity, only the FAVORITE type.
                val markerClickPayload = MarkerClickPayload(MapMarkerType.FAVORITE, null)
                val latLng = viaLatLng.googleStyleLatLng
                val cameraUpdate = latLng?.let {
                    val zoomLevel = mapCameraProvider.getZoomLevel()
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder()
                            .target(it)
                            .zoom(zoomLevel)
                            .build()
                    )
                }
                sendViewAction(
                    ActionEvent(
                        "map_camera_update_action",
                        cameraUpdate?.let {
                            MapCameraUpdatePayload(
                                cameraUpdate,
                                viaLatLng,
                                Event.Builder(ClickMapMarkerAnimationFinishedEvent::class.java).setPayload(markerClickPayload),
                                Event.Builder(ClickMapMarkerAnimationCanceledEvent::class.java).setPayload(markerClickPayload)
                            )
                        }
                    )
                )
            }
        } else if (isCurrentState(SetOriginState::class.java) ||
            isCurrentState(SetDestinationState::class.java) ||
            isCurrentState(SetOriginMapMovingState::class.java) ||
            isCurrentState(SetDestinationMapMovingState::class.java) ||
            isCurrentState(SetOnMapDestinationState::class.java)
        ) {
            // Set-origin, set-destination and their map-moving states refresh the button against
            // the camera's current target.
            updateCurrentLocationButtonVisibility(null, mapCameraProvider.getMapLocation().value)
        } else if (previousState is IdleState<*> && newState !is IdleState<*>) {
            // Leaving the idle family recomputes the button with no locations. Both then fall back
            // to the last GPS fix and the camera target.
            updateCurrentLocationButtonVisibility(null, null)
        } else if (isMapReady && newState is RefreshEmailVerificationStateInterface) {
            callGetAccount()
        }

        // Reads the flag from the current IdleState's payload; false when the current state is not
        // an IdleState.
        val isActivePersonaChanged = getStateValueOr(IdleState::class.java, { it.payload.isActivePersonaChanged }, false)
        if (isActivePersonaChanged) {
            CitySynchronizer.loadFeatureToggles(getApplication<Application>())
            // Any API error from loading the rider configuration is turned into an AuthErrorEvent
            // carrying that error.
            CitySynchronizer.loadRiderConfigurationAndNotify(getApplication<Application>(),
                object : ApiErrorListener {
                    override fun onError(apiError: APIError) {
                        sendEventWithPayload(AuthErrorEvent::class.java, apiError)
                    }
                }
            )
        }
    }

    fun onShowLineDetailsClick() {
        sendEvent(ClickShowLineDetailsEvent::class.java)
    }

    /**
     * Writes to LiveData's value, so it must run on the main thread; viewModelScope's collectors
     * already do.
     */
    fun updateCurrentLocationButtonVisibility(
        currentGpsLocation: Location?,
        currentMapLocation: ViaLatLng?
    ) {
        // A visible drawer or a selected non-on-map POI marker always hides the button, whatever
        // the location.
        if (drawerRouter.isDrawerVisible() || isPoiMarkerSelected()) {
            currentLocationVisibility.value = AnimatedVisibility.ANIMATE_INVISIBLE
        } else {
            // Line-details states show the button. Otherwise an IdleState computes it from
            // location and state, and any other state hides it. The getStateValueOr argument is
            // evaluated before this call, so the location check runs even in line-details states.
            val currentVisibility: AnimatedVisibility = ifInterfaceReturnOrElse(
                IdlePublicTransportationLineDetailsInterface::class.java,
                { AnimatedVisibility.ANIMATE_VISIBLE },
                getStateValueOr(IdleState::class.java, {
                    shouldShowCurrentLocationButton(currentGpsLocation, currentMapLocation, it)
                }, AnimatedVisibility.ANIMATE_INVISIBLE)
            )
            // The value is written only when it changes, so observers get no repeated values.
            if (currentVisibility !=
                currentLocationVisibility.value
            ) {
                currentLocationVisibility.value = currentVisibility
            }
        }
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(IdleViewModel::class.java)
    }
}
