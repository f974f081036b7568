package via.rider.activities

import via.rider.frontend.entity.location.ViaLatLng
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLngBounds
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import hinwech.neumunster.R
import via.rider.AppComponent
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.components.ViaDrawerLayout
import via.rider.components.components.CustomMapView
import via.rider.databinding.MainMapBinding
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.consent_manager.usecase.ConsentStatusApplier
import via.rider.features.deeplinks.model.AuthenticatedDeeplink
import via.rider.features.home_search_screen.HomeSearchDrawerScreen
import via.rider.features.im_late.viewmodel.ImLateViewModel
import via.rider.features.poi.repository.GetPoiMarkerModelsUseCase
import via.rider.features.poi.viewmodel.PoiViewModel
import via.rider.features.subservices.SubServicesViewModel
import via.rider.features.trip_details.ui.TripDetailsDrawerScreen
import via.rider.features.trip_details.usecase.RideMapResetUseCase
import via.rider.features.trip_details.viewmodel.CloseButtonViewModel
import via.rider.features.timeslots.state.TimeslotsState
import via.rider.features.timeslots.viewmodel.HomePrescheduleTimeslotsViewModel
import via.rider.features.tutorial.model.TooltipPosition
import via.rider.features.tutorial.model.TutorialId
import via.rider.features.tutorial.model.TutorialOverlayShapeState
import via.rider.features.tutorial.model.TutorialStep
import via.rider.features.tutorial.ui.TutorialOverlayWithViewModel
import via.rider.features.tutorial.viewmodel.TutorialComposableKey
import via.rider.features.tutorial.viewmodel.TutorialOverlayViewModel
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.zoom_button.usecase.ZoomCameraUpdateUseCase
import via.rider.frontend.entity.ride.RideStatus
import via.rider.managers.ConfigManager
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.util.DeeplinkUtil
import via.rider.util.GeoUtils
import via.rider.viewmodel.IdleBottomButtonsViewModel
import via.rider.viewmodel.IdleViewModel
import via.rider.viewmodel.MainFlowMapAdapter
import via.rider.viewmodel.MapViewModel

fun MapActivity.updateDrawerContainerVisibility() {
    lifecycleScope.launch {
        drawerRouter.drawerScreenFlow
            .combine(drawerRouter.getAnnouncementFlow()) { drawerScreen, announcement ->
                drawerScreen to announcement
            }
            .map { (drawerScreen, announcement) ->
                if (drawerScreen == DrawerScreen.Default() && announcement == null) {
                    // The container is hidden only on the default screen with no announcement.
                    // INVISIBLE still keeps its layout space.
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
            .collect {
                binding.drawerContainer.visibility = it
            }
    }
}

fun MapActivity.listenToConsentTypes() {
    lifecycleScope.launch {
        accountDataManager.accountFlow
            .onEach {
                // This runs before the filter below, so consent is applied even when the account
                // value is null. A new applier is built for each emission.
                val consentStatusApplier = ConsentStatusApplier(AnalyticsEntryPoint.get().consentManager())
                consentStatusApplier.applyConsent(it.value?.riderConsent)
            }
            .filter { it.value != null }
            .collect { accountData ->
                MapActivity.logger.debug("Current consent status: ${accountData.value?.riderConsent?.entries}")
                // This is reached only when account data is present.
                binding.consentManagerIntroBottomSheet.reset()
            }
    }
}

fun MapActivity.listenToImLateCancellingRide() {
    lifecycleScope.launch {
        viewModelProvider[ImLateViewModel::class.java].getOrderLoading().collect {
            if (it) {
                legacyMapViewModel.showCancellingRide()
            } else {
                legacyMapViewModel.hideCancellingRide()
            }
        }
    }
}

fun MapActivity.listenToTripDetailsCancellingRide() {
    lifecycleScope.launch {
        viewModelProvider[TripDetailsViewModel::class.java].progressFlow.collect {
            if (it) {
                legacyMapViewModel.showCancellingRide()
            } else {
                legacyMapViewModel.hideCancellingRide()
            }
        }
    }
}

/**
 * Keeps location updates running while idle or proposing, or while a ride is accepted or boarded.
 */
fun MapActivity.listenToStateAndHeartbeatForLocationUpdates() {
    lifecycleScope.launch {
        // combine emits nothing until both the state flow and the heartbeat flow have emitted
        // once.
        tripStateMachine.stateFlow
            .combine(heartbeatHandler.heartbeatInfoFlow.map { it.rideStatus }) { tripState, rideStatus ->
                tripState to rideStatus
            }
            .map { (tripState, _) ->
                val isIdleOrProposal = tripState is IdleState<*> || tripState is ProposalState<*>
                val manager = heartbeatHandler
                // The heartbeat's ride status only makes this re-evaluate on each heartbeat;
                // ACCEPTED or BOARDED is read from the manager, not from the combined value.
                val isRideActive = manager.hasStatus(RideStatus.ACCEPTED) || manager.hasStatus(RideStatus.BOARDED)
                isIdleOrProposal || isRideActive
            }
            .distinctUntilChanged()
            .collect {
                // Because of distinctUntilChanged above, location updates start or stop only when
                // the result flips, not on every heartbeat.
                if (it) {
                    startLocationUpdates()
                } else {
                    stopLocationUpdates()
                }
            }
    }
}

fun MapActivity.listenToMainFlowViewModel() {
    lifecycleScope.launch {
        MapActivity.logger.debug("Collecting zoom state")
        mainFlowViewModelAdapter.currentViewModel.collect {
            MapActivity.logger.debug("mainFlowViewModel: $it")
            // POI markers are enabled only while the POI or idle view model is current.
            GetPoiMarkerModelsUseCase.instance.enabled = it is PoiViewModel || it is IdleViewModel
        }
    }
}

fun MapActivity.collectDrawerFlowState(drawerRouter: DrawerRouter, drawerLayout: ViaDrawerLayout) {
    lifecycleScope.launch(Dispatchers.Main) {
        drawerRouter.drawerScreenFlow.collect {
            // While the drawer screen is shown, the side drawer is locked closed. Polygons are
            // hidden for trip details and shown again for the default screen. If the current
            // polygon value is null, neither branch changes it.
            if (drawerRouter.isDrawerVisible()) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                if (it is TripDetailsDrawerScreen) {
                    val currentPolygons = polygonsViewModel.uiModelFlow.value
                    if (currentPolygons?.showPolygons == true) {
                        polygonsViewModel.togglePolygonsVisibility(false)
                    }
                } else if (it is DrawerScreen.Default) {
                    val currentPolygons = polygonsViewModel.uiModelFlow.value
                    if (currentPolygons?.showPolygons == false) {
                        polygonsViewModel.togglePolygonsVisibility(true)
                    }
                }
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        }
    }
}

/**
 * Collects map elements from the main flow map adapter and applies them to the
 * Google Map via the [CustomMapView].
 */
fun MapActivity.collectMapElementsFromAdapter(mainFlowMapAdapter: MainFlowMapAdapter, customMapView: CustomMapView) {
    lifecycleScope.launch {
        mainFlowMapAdapter.mapElements
            .distinctUntilChanged()
            .collect(customMapView::applyMapElements)
    }
}

fun MapActivity.drawPolygons(activityMapBinding: MainMapBinding) {
    lifecycleScope.launch {
        polygonsViewModel.uiModelFlow
            .debounce(300) // Debounce to avoid rapid updates
            .filterNotNull()
            .collect {
                // Null models are filtered out above, so a null never reaches the map view.
                activityMapBinding.customMapView.setPolygonUiModel(it)
            }
    }
}

fun MapActivity.listenToHeartbeatForZoomButtonVisibility() {
    lifecycleScope.launch(Dispatchers.Main) {
        heartbeatHandler.heartbeatInfoFlow
            .filter { it.rideStatus != null }
            .collect {
                onLocationChanged(null)
            }
    }
}

/**
 * Collects zoom state and map elements together to animate the map camera
 * of the [customMapView].
 */
fun MapActivity.listenToZoomState(lifecycleScope: CoroutineScope, mainFlowMapAdapter: MainFlowMapAdapter, customMapView: CustomMapView, getCameraUpdateUseCase: ZoomCameraUpdateUseCase) {
    lifecycleScope.launch {
        // The camera moves only when the zoom state changes. A change to the map elements alone
        // does not re-animate, but each zoom change uses the latest elements.
        mainFlowMapAdapter.zoomState
            .combine(mainFlowMapAdapter.mapElements) { zoomState, elements -> zoomState to elements }
            .distinctUntilChangedBy { it.first }
            .map { (zoomState, mapElements) ->
                if (zoomState !is ZoomState.NoZoomState && zoomState !is ZoomState.DefaultZoomState) {
                    // Half the smallest padded dimension minus one, never negative. For example,
                    // 401 gives 199, and 1 gives 0.
                    val padding = (customMapView.minPaddedDimensionPixels / 2 - 1).coerceAtLeast(0)
                    getCameraUpdateUseCase.buildCameraUpdate(zoomState, mapElements, padding)
                } else {
                    null
                }
            }
            .collect(customMapView::animateCameraWhenLaidOut)
    }
}

/**
 * Listens to the boarding state of the current user via [heartbeatHandler].
 *
 * - When the user is **boarded**, map service areas are updated via [updateServiceAreas].
 * - When the user is **not boarded**, the map is cleaned up via [cleanMapAfterBoardedUseCase].
 */
fun MapActivity.listenToBoarded(cleanMapAfterBoardedUseCase: RideMapResetUseCase) {
    lifecycleScope.launch {
        heartbeatHandler.heartbeatInfoFlow
            .map { it.rideStatus == RideStatus.BOARDED }
            .distinctUntilChanged()
            .collect { isBoarded ->
                if (isBoarded) {
                    showServiceAreasIfNeeded()
                } else {
                    // Only a cached value of exactly true passes true; null counts as false.
                    cleanMapAfterBoardedUseCase.resetRide(multiLegRepository.getMultiLegInterModalFlow().value == true)
                }
            }
    }
}

fun MapActivity.registerCameraProvider() {
    // The callbacks are held by the view models, so the activity is referenced weakly. If it has
    // been collected, the getters throw IllegalStateException.
    val mapReference = WeakReference(this)
    val mapCameraState = object : MapViewModel.MapCameraState {
        override val zoomLevel: Float get() {
            val activity = mapReference.get() ?: error("Should not reach a state where the activity is null")
            return activity.googleMap.cameraPosition.zoom
        }

        override val bounds: LatLngBounds get() {
            val activity = mapReference.get() ?: error("Should not reach a state where the activity is null")
            return GeoUtils.getVisibleBounds(activity, activity.googleMap)
        }
    }

    idleViewModel.setMapCallback(mapCameraState)
    poiViewModel.setMapCallback(mapCameraState)
}

fun MapActivity.listenToCloseDrawerButtonVisibility() {
    val closeButtonViewModel = viewModelProvider[CloseButtonViewModel::class.java]
    lifecycleScope.launch {
        closeButtonViewModel.closeButtonVisibility().collect { isHidden: Boolean ->
            if (isHidden) {
                // GONE also removes the toolbar from layout, unlike INVISIBLE.
                binding.toolbarView.visibility = View.GONE
            } else {
                binding.toolbarView.visibility = View.VISIBLE
            }
        }
    }
}

/** The screen the link names, or null when there is none for it (or the rider may not open it). */
fun AuthenticatedDeeplink.buildDeeplinkIntent(context: Context): Intent? {
    val appComponent = AppComponent.getInstance()
    val localRiderConfigurationRepository = appComponent.getLocalRiderConfigurationRepository()
    val featureToggleProvider = appComponent.getLocalFeatureToggleRepository()
    // The application context is passed, not the caller's context.
    val deeplink = DeeplinkUtil().createDeeplinkIntent(
        context.applicationContext,
        pageName,
        promoCode,
        viaPassOption,
        campaignId,
        ConfigManager.BillingFlags.hasBillingAccount(),
        localRiderConfigurationRepository.isInboxEnabled(),
        featureToggleProvider.allowPreschedulingRides(),
    )
    return deeplink
}

/**
 * Asks the server which city serves [location] and stores it; when that is another city than the
 * current one, its configurations are synced too. A failure is only logged and keeps the city.
 */
fun MapActivity.updateCityForLocation(location: ViaLatLng) {
    lifecycleScope.launch {
        AppComponent.getInstance().getUpdateCityUseCase().updateCityByLocation(location)
            .onFailure { MapActivity.logger.warning("updateCityForLocation failed for $location: $it") }
    }
}

/**
 * The system bars' insets reach [MapActivity.applyWindowInsets] through the content view's listener (RiderActivity),
 * which was set before the map's layout; they are asked for again for that layout.
 */
fun MapActivity.setupWindowInsets() {
    ViewCompat.requestApplyInsets(binding.root)
}

/** The map's progress while a ride is being cancelled, from the I'm late rebook and from the trip details. */
fun MapActivity.observeLoadingState() {
    listenToImLateCancellingRide()
    listenToTripDetailsCancellingRide()
}

/**
 * With a screen reader on, the views under the map's drawer are left out of it: the accessibility helper is told the
 * drawer's height each time the container reports it, after the callback already set.
 */
fun MapActivity.observeAccessibility() {
    val drawerHeightCallback = binding.drawerContainer.drawerHeightCallback
    binding.drawerContainer.drawerHeightCallback = { height ->
        drawerHeightCallback?.invoke(height)
        accessibilityVisibilityHelper.setMainDrawerHeight(height)
    }
}

/** The view model made for the map beside those the binding holds: the service-area polygons, drawn on its map. */
fun MapActivity.bindExtraViewModels(activityMapBinding: MainMapBinding) {
    drawPolygons(activityMapBinding)
}

/** Which POIs the rider may select on the map: their markers are selectable while the POI or idle view model leads. */
fun MapActivity.observePoiSelection() {
    listenToMainFlowViewModel()
}

/**
 * The home timeslots: the trip enters [TimeslotsState] when a city that books rides ahead only has the ride's time or
 * riders already chosen, or for a rebook. The home timeslots view model then opens what is still missing (the timeslot
 * picker, the booking details) and asks for the proposals; leaving the state resets it (onStateChanged).
 */
fun MapActivity.observeHomePrescheduleTimeslots() {
    val homePrescheduleTimeslotsViewModel = viewModelProvider[HomePrescheduleTimeslotsViewModel::class.java]
    lifecycleScope.launch {
        tripStateMachine.stateFlow
            .map { it is TimeslotsState }
            .distinctUntilChanged()
            .filter { it }
            .collect { homePrescheduleTimeslotsViewModel.validatePrescheduledRide() }
    }
}

/**
 * The home search tutorial, shown once over the home drawer: it highlights the search fields and the riders and time
 * chips as they report where they are drawn, with its tooltip above the search fields, until the rider taps it.
 */
fun MapActivity.observeTutorialOverlay() {
    val tutorialViewModel = viewModelProvider[TutorialOverlayViewModel::class.java]
    val tutorialId = TutorialId.HomeSearchScreenTutorial
    val searchShape = tutorialViewModel.getTutorialShape(tutorialId, TutorialComposableKey.ORIGIN_DESTINATION_COMPONENT)
    val shapeState = searchShape
        .combine(tutorialViewModel.getTutorialShape(tutorialId, TutorialComposableKey.PASSENGER_CHIP)) { search, passengers -> listOf(search, passengers) }
        .combine(tutorialViewModel.getTutorialShape(tutorialId, TutorialComposableKey.SCHEDULE_CHIP)) { shapes, schedule -> shapes + schedule }
        .map { shapes -> shapes.first()?.let { TutorialOverlayShapeState.ShapeList(shapes, it) } }
        .stateIn(lifecycleScope, SharingStarted.Eagerly, null)
    // Shown before the drawer is composed, so that its parts report their outlines from the start.
    tutorialViewModel.showStep(
        TutorialStep(tutorialId, getString(R.string.tutorial_home_search_title), getString(R.string.tutorial_home_search_message), shapeState, TooltipPosition.AboveTarget)
    )
    // Over the drawer and the map, under the side menu.
    val overlay = ComposeView(this).apply { setContent { TutorialOverlayWithViewModel() } }
    binding.drawerLayout.addView(overlay, DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    lifecycleScope.launch {
        drawerRouter.drawerScreenFlow.collect { overlay.visibility = if (it is HomeSearchDrawerScreen) View.VISIBLE else View.GONE }
    }
}

/**
 * The rider's sub-service, watched from the map's start by the home search's interactions view model: a sub-service
 * chosen while the home search shows drops a pickup outside the new service's zone. The view model starts watching
 * once, so the home search's own call finds it running.
 */
fun MapActivity.observeSubServices() {
    interactionsViewModel.observeSelectedSubService(viewModelProvider[SubServicesViewModel::class.java].selectedSubService)
}

/**
 * The set-on-map buttons (set pickup, set drop-off) name the place under the pin: the backend resolves its address after
 * the pin came to rest, so their view model's bindings are read again when the pickup or drop-off gets its address.
 */
fun MapActivity.observeSetOnMap() {
    val setOnMapViewModel = viewModelProvider[IdleBottomButtonsViewModel::class.java]
    lifecycleScope.launch {
        merge(setOnMapViewModel.originFlow, setOnMapViewModel.destinationFlow).collect { setOnMapViewModel.notifyBindings() }
    }
}
