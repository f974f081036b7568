/*
 * Keeps the map's service-area polygons, their drawing model and the map-center zone status in
 * line with the rider trip state machine. Service-area data reaches serviceAreaFlow in two ways:
 * from localPolygonsRepository.polygonsFlow, or from fetchPolygons over the network, in both cases
 * through serviceAreaFromNetworkMapper. A collector then combines it with the selected sub-service
 * and rebuilds the PolygonUiModel through updateServiceArea. On every state change, onStateChanged
 * runs a fixed sequence: refresh the polygons for the state, dispatch permitted-area events,
 * recheck the zone status, toggle visibility and move the camera. Everything shared (the UI model,
 * the service area and the polygon lists) lives in the injected polygonsUpdateDelegate, and this
 * class only forwards to it.
 */
package via.rider.features.service_area.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

import via.rider.MainMapManagerProvider
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.polygons.GeoPoint
import via.rider.features.polygons.PolygonGeometry
import via.rider.features.service_area.mapper.ServiceAreaResponseMapper
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint
import via.rider.features.service_area.model.ServiceArea
import via.rider.features.service_area.model.ServicePolygon
import via.rider.features.service_area.module.ServiceAreaEntryPoint
import via.rider.features.service_area.module.ServiceAreaManager
import via.rider.features.service_area.repo.polygons.LocalPolygonsRepository
import via.rider.features.service_area.usecase.GetPolygonsUseCase
import via.rider.features.service_area.usecase.LocationInPermittedZoneCheck
import via.rider.features.service_area.usecase.ServiceAreaCameraCalculator
import via.rider.features.service_area.usecase.UpdatePolygonBlockerByOriginLocationUseCase
import via.rider.features.service_area.ServiceAreaUtils
import via.rider.features.subservices.module.SubServiceProvider
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.trip_details.ui.TripDetailsDrawerScreen
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.frontend.error.AuthError
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.PayloadWithCore
import via.rider.interfaces.PaymentViewPayloadHolder
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.InZone
import via.rider.statemachine.payload.InZoneStatus
import via.rider.statemachine.payload.OutOfPermitted
import via.rider.statemachine.payload.OutOfZone
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginAfterDestinationSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInEditOriginAddressState
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface
import via.rider.util.ServiceAreaDebugger
import via.rider.util.GeoUtils
import via.rider.viewmodel.ViaRiderStateMachineViewModel
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.rider.features.map.main.MainMapManager
import via.rider.uimodel.PolygonUiModel
import via.smvvm.StateMachineDelegate
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * Implements PolygonsUpdateDelegate by forwarding every member to the injected
 * polygonsUpdateDelegate. The flows written here are therefore the delegate's own flows, shared
 * with any other holder of that delegate. The repositories, the use case and the drawer router are
 * resolved in init rather than passed in.
 */
class PolygonsViewModel(
    application: Application,
    private val polygonsUpdateDelegate: PolygonsUpdateDelegate,
    private val serviceAreaFromNetworkMapper: ServiceAreaResponseMapper,
    private val isLocationInPermittedZone: LocationInPermittedZoneCheck,
    private val moveCameraAfterPointSet: ServiceAreaCameraCalculator,
    private val updatePolygonBlockerByOriginLocation: UpdatePolygonBlockerByOriginLocationUseCase,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    private val mainMapManager: MainMapManager,
    private val polygonsGeometryHelper: PolygonGeometry,
) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application),
    StateMachineDelegate, PolygonsUpdateDelegate {


    /**
     * Set to true when fetchPolygons starts and cleared in its finally block. loadServiceArea and
     * togglePolygonsVisibility check it, so a missing service area does not start a second fetch
     * while one is still running.
     */
    private var isFetching = false

    private val localPolygonsRepository: LocalPolygonsRepository
    private val getPolygonsUseCase: GetPolygonsUseCase
    private val subServiceRepository: SubServiceRepository
    /**
     * Points at the same flow as uiModelState (the delegate's flow), so reads of uiModelFlow.value
     * and writes to uiModelState.value touch one model.
     */
    val uiModelFlow: MutableStateFlow<PolygonUiModel?>
    /**
     * Cache of polygon rings keyed by sets of integer ids. It is passed to
     * updatePolygonBlockerByOriginLocation as allowedDestinationsByIdCache and exposed through
     * getPolygonsBySubservice. It is cleared whenever the service area or the selected sub-service
     * changes. The blocker update reaches it from a Dispatchers.Default coroutine while the clear
     * runs in another coroutine, which is why it is a concurrent map.
     */
    private val polygonsBySubservice = ConcurrentHashMap<Set<Int>, List<List<GeoPoint>>>()
    private val drawerRouter: DrawerRouter

    init {
        // Resolve dependencies from the injector
        localPolygonsRepository =
            ServiceAreaEntryPoint.ACCESSOR.getInstance().localPolygonsRepository
        // Both the repository and the use case come from the same ServiceAreaEntryPoint instance;
        // fetchPolygons depends on the use case.
        getPolygonsUseCase = ServiceAreaEntryPoint.ACCESSOR.getInstance().getPolygonsUseCase
        // Its selectedSubServiceIdFlow is one of the two inputs to the polygon UI collector.
        subServiceRepository = SubServiceProvider.locator.getInstance().subServiceRepository
        uiModelFlow = uiModelState
        // Used only to check whether the trip-details drawer screen is showing before polygons are
        // shown again.
        drawerRouter = DrawerRouterProvider.factory.create(application)

        // Observe polygon changes
        updatePolygonsUiModelOnPolygonsOrSubserviceChanged()
        // Camera moves asked for after a point is set on the map go to the view
        viewModelScope.launch {
            // Each camera update from the calculator is passed on unchanged as a view action for
            // the map to apply.
            moveCameraAfterPointSet.cameraUpdates.collect { sendViewAction(it) }
        }
        // Feeds serviceAreaFlow from the local repository, so the collector started above rebuilds
        // the UI model on each stored change.
        updateServiceAreaIntermediaryModelOnPolygonsChanged()
    }


    /**
     * Builds the view model from ServiceAreaManager parts plus the map manager locator. It ignores
     * modelClass and casts unchecked, so it must only be asked for PolygonsViewModel. The
     * positional arguments map polygonsModule.serviceAreaStateUseCase to moveCameraAfterPointSet
     * and updatePolygonBlockerUseCase to updatePolygonBlockerByOriginLocation.
     */
    class PolygonsViewModelFactory(
        private val application: Application,
        private val polygonsModule: ServiceAreaManager,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PolygonsViewModel(
                application = application,
                polygonsUpdateDelegate = polygonsModule.polygonsUpdateDelegate,
                serviceAreaFromNetworkMapper = polygonsModule.serviceAreaFromNetworkMapper,
                isLocationInPermittedZone = polygonsModule.polygonsUpdateUseCase,
                polygonsModule.serviceAreaStateUseCase,
                polygonsModule.updatePolygonBlockerUseCase,
                MainMapManagerProvider
                    .locator
                    .getInstance()
                    .originDestinationUserSelectionRepository,
                MainMapManagerProvider
                    .locator
                    .getInstance()
                    .mainMapManager,
                polygonsModule.polygonsGeometryHelper,
            ) as T
        }
    }

    /**
     * The members from here down to serviceZonePolygons hold no state of their own; each getter
     * and setter goes straight to the delegate.
     */
    override val uiModelState: MutableStateFlow<PolygonUiModel?>
        get() = polygonsUpdateDelegate.uiModelState

    override val serviceAreaFlow: MutableStateFlow<ServiceArea?>
        get() = polygonsUpdateDelegate.serviceAreaFlow

    override var servicePolygons: List<ServicePolygon>
        get() = polygonsUpdateDelegate.servicePolygons
        set(value) {
            polygonsUpdateDelegate.servicePolygons = value
        }

    override var overlayPolygons: List<ServicePolygon>
        get() = polygonsUpdateDelegate.overlayPolygons
        set(value) {
            polygonsUpdateDelegate.overlayPolygons = value
        }

    override var permittedAreas: List<ServicePolygon>
        get() = polygonsUpdateDelegate.permittedAreas
        set(value) {
            polygonsUpdateDelegate.permittedAreas = value
        }

    override var serviceZonePolygons: List<ServicePolygon>
        get() = polygonsUpdateDelegate.serviceZonePolygons
        set(value) {
            polygonsUpdateDelegate.serviceZonePolygons = value
        }

    /**
     * Returns null when there are no origin polygons or no location. Otherwise it returns the
     * origin polygons that contain the point, which can be an empty list. For example, a point
     * inside two of three origin polygons yields a two-element list. The result and the
     * multiple-origin setting are also reported to ServiceAreaDebugger.
     */
    fun findPolygonsContaining(location: GeoPoint?): List<ServicePolygon>? {
        val polygons = serviceAreaFlow.value?.originPolygons
        if (polygons.isNullOrEmpty() || location == null) return null

        val polygonsFilter = polygons.filter {
                polygon ->
            isPointInPolygon(location, polygon)
        }
        ServiceAreaDebugger.updateContainingPolygons(polygonsFilter)
        ServiceAreaDebugger.setUseMultipleOriginPolygons(isUseMultipleOriginPolygons)
        return polygonsFilter
    }

    /**
     * POIs can be selected on the map only while the POI overlay is shown.
     */
    private fun isPoiSelectionEnabled(): Boolean =
        FeatureToggleEntryPoint.resolve().getLocalFeatureToggleRepository().isShowPoiOverlay()

    /**
     * Converts the polygon's latLngList to GeoPoints on every call, then leaves the containment
     * test to the geometry helper.
     */
    private fun isPointInPolygon(location: GeoPoint, polygon: ServicePolygon): Boolean {
        val polygonPoints = polygon.latLngList.map { GeoPoint(it.latitude, it.longitude) }
        return polygonsGeometryHelper.isPointInVertices(location, polygonPoints)
    }

    /**
     * True only when a service area with global settings is loaded and the flag is set; a missing
     * service area or missing settings gives false.
     */
    private val isUseMultipleOriginPolygons: Boolean
        get() = serviceAreaFlow.value?.globalSettings?.isUseMultipleOriginPolygons == true

    /**
     * Runs each handler in a fixed order after the base listener. Polygon data is refreshed first,
     * so the blocker, zone-status and visibility steps that follow read the refreshed service area
     * and UI model.
     */
    override fun onStateChanged(
        newState: State<*>?,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType?,
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)

        updateStateDependentPolygons()
        dispatchPermittedAreasUpdate()
        dispatchUpdatedZoneStatus(newState)
        updateVisibilityOnStateChange(newState, previousState)
        moveCameraBasedOnState(newState)

        (newState?.payload as? PaymentViewPayloadHolder)?.paymentViewPayload?.let { paymentViewPayload ->
            handlePaymentViewPayload(paymentViewPayload)
        }

        // Handle personaChanged only for IdleState
        if (getFromState(IdleState::class.java, { castState: IdleState<*> ->
                castState.payload.isActivePersonaChanged
            }, false)
        ) {
            // getFromState falls back to false outside IdleState, so only an idle payload flagged
            // as a persona change refetches polygons for the new persona.
            fetchPolygons()
        }
    }

    /**
     * Refetches only after a successful profile change; any other action or status is ignored.
     */
    private fun handlePaymentViewPayload(paymentViewPayload: PaymentViewPayload) {
        if (paymentViewPayload.paymentViewAction == PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES &&
            paymentViewPayload.personaChangeStatus == PaymentViewPayload.PersonaChangeStatus.SUCCESS
        ) {
            fetchPolygons()
        }
    }

    /**
     * Runs only in the destination-editing states or the two origin permitted-area states. In
     * those states the destination blocker is recomputed from the selected origin.
     */
    private fun dispatchPermittedAreasUpdate() {
        val stateEditOriginAddress =
            isInState(UpdatePermittedAreasInEditOriginAddressState::class.java)
        val stateAfterSelectingSuggestion =
            isInState(UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java)
        if (isInState(SetOnMapDestinationState::class.java)
            || isInState(EditDestinationAddressState::class.java)
            || stateEditOriginAddress
            || stateAfterSelectingSuggestion
        ) {
            // invalidatePolygonBlocker only launches its background work, so the events below are
            // dispatched without waiting for the updated UI model.
            invalidatePolygonBlocker()
            val origin =
                originDestinationUserSelectionRepository.getOriginSelection()?.latLng
            if (origin != null &&
                isInState(EditDestinationAddressState::class.java)
            ) {
                // Debug logging of destination polygons happens only when an origin is already
                // chosen and the destination address is being edited.
                ServiceAreaDebugger.logDestinationPolygons()
            }
            // Only the two origin permitted-area states advance the machine; the destination
            // states just refresh the blocker. The edit-origin check wins if both flags are true.
            if (stateEditOriginAddress) {
                dispatchEvent(UpdatedPermittedAreasInEditOriginAddressEvent::class.java)
            } else if (stateAfterSelectingSuggestion) {
                dispatchEvent(UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class.java)
            }
        }
    }

    private fun dispatchUpdatedZoneStatus(newState: State<*>?) {
        // Any map-moving or point-setting state for origin or destination triggers a zone recheck.
        // A POI move counts only while the POI overlay toggle is on.
        if (isStateActive(SetOriginMapMovingState::class.java)
            || isStateActive(SetDestinationMapMovingState::class.java)
            || isStateActive(SetOnMapOriginState::class.java)
            || isStateActive(SetOnMapDestinationState::class.java)
            || isStateActive(SetOriginAfterProposalState::class.java)
            || isStateActive(SetDestinationAfterProposalState::class.java)
            || isStateActive(SetOriginMovingToCurrentLocationState::class.java)
            || isStateActive(SetOnMapDestinationMovingToSuggestionLocationState::class.java)
            || isStateActive(SetDestinationMovingToSuggestionLocationState::class.java)
            || isStateActive(SetDestinationMovingToCurrentLocationState::class.java)
            || isStateActive(SetDestinationMovingToOriginCurrentLocationState::class.java)
            || isStateActive(MapMovingToSelectedOriginAddressSuggestionState::class.java)
            || newState is SetOriginState
            || isInState(SetDestinationState::class.java)
            || (isPoiSelectionEnabled() && newState is MapMovingToPoiStateInterface)
        ) {
            // updateZoneStatus suspends while it dispatches on the main dispatcher, so it runs in
            // a coroutine.
            viewModelScope.launch {
                updateZoneStatus()
            }
        }
    }

    /**
     * Shows polygons when entering IdleState from another state, or when staying idle while they
     * are hidden, unless the trip-details drawer screen is open. Leaving IdleState hides them. For
     * example, Idle to Idle with showPolygons already true does nothing, and a move between two
     * non-idle states also does nothing.
     */
    private fun updateVisibilityOnStateChange(newState: State<*>?, previousState: State<*>?) {
        if (newState is IdleState<*> &&
            (previousState !is IdleState<*> || uiModelFlow.value?.showPolygons != true) &&
            drawerRouter.currentScreen.value !is TripDetailsDrawerScreen
        ) {
            togglePolygonsVisibility(true)
        } else if (newState !is IdleState<*> && previousState is IdleState<*>) {
            togglePolygonsVisibility(false)
        }
    }

    private fun updateStateDependentPolygons() {
        val serviceArea = serviceAreaFlow.value
        // Only the first matching branch runs, so a state that passes several checks gets the
        // earlier branch's handling.
        when {
            isInState(AuthErrorState::class.java) -> {
                // Nothing is done here beyond logging.
                LOGGER3.info("We got an Auth Error. Let TripGlobalViewModel handle it")
            }

            isInState(OriginMapReadyAndMovingState::class.java) -> {
                loadServiceArea(serviceArea)
            }

            isInState(SetOnMapDestinationMovingToSuggestionLocationState::class.java) -> {
                loadServiceArea(serviceArea)
            }

            isInState(SetDestinationState::class.java) -> {
                handleSetDestinationState(serviceArea)
            }

            isInState(DestinationMapReadyAndMovingState::class.java) -> {
                loadServiceArea(serviceArea)
            }

            // Rebuilds the full, unblocked polygon model before telling the machine the permitted
            // areas are updated for click-to-edit origin.
            isInState(UpdatePermittedAreasInClickToEditOriginAddressState::class.java) -> {
                updateUiModelWithPolygons()
                dispatchEvent(UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class.java)
            }

            // While the origin is being set, all polygons are drawn with no destination blocking.
            isInState(SetOriginState::class.java)
                || isInState(SetOnMapOriginState::class.java)
            -> {
                updateUiModelWithPolygons()
            }
        }
    }

    /**
     * A null area with no fetch running starts one. A null area during a fetch does nothing,
     * because the result arrives through serviceAreaFlow and its collector. A loaded area is
     * applied at once.
     */
    private fun loadServiceArea(serviceArea: ServiceArea?) {
        when {
            serviceArea == null && !isFetching -> {
                LOGGER3.debug("PolygonsViewModel.Fetching Polygons")
                fetchPolygons()
            }

            serviceArea != null -> updateServiceArea(serviceArea)
        }
    }

    /**
     * Requires the state machine to be a TripStateMachine. The polygon model is reset only when
     * its latest event is PickupDropoffBottomStateInitEvent; the service area is loaded or applied
     * in every case.
     */
    private fun handleSetDestinationState(serviceArea: ServiceArea?) {
        val pickupDropoffStateMachine = getStateMachine() as TripStateMachine
        if (pickupDropoffStateMachine.eventFlow.value is PickupDropoffBottomStateInitEvent) {
            updateUiModelWithPolygons()
        }
        loadServiceArea(serviceArea)
    }

    /**
     * servicePolygons is reset to the origin polygons right away. The blocker is then computed off
     * the main thread from the user's selected origin. A missing origin selection, origin
     * coordinates or UI model ends the work without any change. The callback writes the blocked
     * model into uiModelState.
     */
    private fun invalidatePolygonBlocker() {
        val serviceArea = serviceAreaFlow.value
        val servicePolygons = serviceArea?.originPolygons ?: emptyList()
        this.servicePolygons = servicePolygons
        viewModelScope.launch(Dispatchers.Default) {
            val originSelection =
                originDestinationUserSelectionRepository.getOriginSelection() ?: return@launch
            val userSelectionOrigin = originSelection.latLng ?: return@launch
            val updatedUiModel = uiModelFlow.value ?: return@launch

            updatePolygonBlockerByOriginLocation(
                originLocation = userSelectionOrigin.polygonStyleLatLng,
                currentPolygonsUiModel = updatedUiModel,
                allowedDestinationsByIdCache = polygonsBySubservice,
            ) { updatedUiModelByOriginLocation: PolygonUiModel ->
                uiModelState.value = updatedUiModelByOriginLocation
            }
        }
    }

    /**
     * Returns without change while no service area is loaded. Being in the permitted zone takes
     * priority. For example, a map center outside the permitted zone but inside one of allPolygons
     * gives OutOfPermitted with the configured message, and a center outside both gives OutOfZone.
     */
    private suspend fun updateZoneStatus() {
        LOGGER3.debug("updateZoneStatus")
        val serviceArea = serviceAreaFlow.value ?: return

        val isInPermittedZone = isInPermittedZone()
        val isBlockedDestination = isDestinationBlocked()

        val newZoneStatus: InZoneStatus = when {
            isInPermittedZone -> InZone
            isBlockedDestination -> OutOfPermitted(serviceArea.globalSettings?.destinationBlockedErrorMessage)
            else -> OutOfZone
        }
        ((getCurrentState() as BaseRiderTripState<*>).payload as? IdleStatePayload)
            ?.let { payload ->

                val previousZoneStatus: InZoneStatus = if (payload.isInZone) {
                    InZone
                } else {
                    if (payload.outOfZoneText.isNullOrEmpty()) {
                        OutOfZone
                    } else {
                        OutOfPermitted(
                            null,
                        )
                    }
                }

                // The previous status is rebuilt from the payload only for this log, and without
                // any message. Change detection compares against the UI model's inZoneStatus
                // instead.
                LOGGER3.debug("updateZoneStatus previousZoneStatus: $previousZoneStatus newZoneStatus: $newZoneStatus")

                // The UI colors are updated first. The event is then dispatched on the main
                // dispatcher, so an unchanged status sends no repeated event.
                if (isZoneStatusChanged(newZoneStatus)) {
                    updateZoneStatusUi(newZoneStatus)
                    withContext(Dispatchers.Main) {
                        dispatchEventWithPayload(
                            CameraInZoneChangedEvent::class.java,
                            newZoneStatus,
                        )
                    }
                }
            }
    }

    /**
     * Returns false unless the current payload is a PayloadWithCore and the map has a center.
     * Otherwise it checks the center against the permitted zones. It requires getCurrentState to
     * be a BaseRiderTripState.
     */
    fun isInPermittedZone(): Boolean {
        val payload = (getCurrentState() as BaseRiderTripState<*>).payload
        if (payload !is PayloadWithCore) return false
        val latLng =
            mainMapManager.mapCenter
                .value
                ?.polygonStyleLatLng ?: return false
        return isLocationInPermittedZone.invoke(latLng)
    }

    /**
     * Uses the same guards as isInPermittedZone; with no map center the answer is false.
     */
    private fun isDestinationBlocked(): Boolean {
        val payload = (getCurrentState() as BaseRiderTripState<*>).payload
        if (payload !is PayloadWithCore) return false
        val latLng =
            mainMapManager.mapCenter
                .value
                ?.polygonStyleLatLng
        return latLng?.let { isBlockedLocation(it) } ?: false
    }

    /**
     * Blocked means outside every permitted zone but inside one of the service area's polygons.
     * With no service area the polygon list is empty, so the answer is false.
     */
    private fun isBlockedLocation(latLng: GeoPoint): Boolean {
        val isAvailableLatLng = isLocationInPermittedZone.invoke(latLng)
        val serviceArea = serviceAreaFlow.value
        val polygons = serviceArea?.allPolygons ?: emptyList()
        val isOnBlockerPolygon = GeoUtils.isInPolygons(polygons, latLng)
        return !isAvailableLatLng && isOnBlockerPolygon
    }

    /**
     * With no UI model, any status counts as changed. In that case updateZoneStatusUi leaves the
     * model null, but the event is still dispatched.
     */
    private fun isZoneStatusChanged(newZoneStatus: InZoneStatus): Boolean =
        newZoneStatus != uiModelFlow.value?.inZoneStatus

    /**
     * Once one end of the trip is set, the camera is framed around that point. The calculator
     * reports whether overlays should show, and togglePolygonsVisibility applies it. Both branches
     * require the new payload to be an IdleStatePayload.
     */
    private fun moveCameraBasedOnState(newState: State<*>?) {
        when {
            isInState(SetOnMapDestinationAfterOriginSetState::class.java) -> {
                val newPayload = newState?.payload as IdleStatePayload
                val origin =
                    originDestinationUserSelectionRepository.getOriginSelection()?.latLng
                moveCameraAfterPointSet.moveCamera(
                    newPayload,
                    origin,
                ) { polygonOverlays ->
                    togglePolygonsVisibility(polygonOverlays)
                }
            }

            isInState(SetOnMapOriginAfterDestinationSetState::class.java) -> {
                val newPayload = newState?.payload as IdleStatePayload
                val destination = originDestinationUserSelectionRepository.getDestinationSelection()?.latLng
                moveCameraAfterPointSet.moveCamera(
                    newPayload,
                    destination,
                ) { polygonOverlays ->
                    togglePolygonsVisibility(polygonOverlays)
                }
            }
        }
    }

    /**
     * Returns the live cache map itself, so callers see later fills and clears.
     */
    override fun getPolygonsBySubservice(): Map<Set<Int>, List<List<GeoPoint>>> =
        polygonsBySubservice


    /**
     * Draws every polygon, clears the overlay list and empties overhangingPolygons. Overlay
     * polygons get an outline but no ring. For example, three polygons with one overlay give two
     * rings and three polylines. Without a service area nothing changes, and without a UI model
     * the flow stays null.
     */
    private fun updateUiModelWithPolygons() {
        val serviceArea = serviceAreaFlow.value
        serviceArea?.allPolygons?.let { polygons ->
            servicePolygons = polygons
            overlayPolygons = emptyList()
            uiModelState.value = uiModelFlow.value?.let { uiModel ->
                val worldBoundsUi = listOf(WORLD_BOUNDS)
                val polygonsUi = polygons.filter { !it.isOverlay }.map { polygon ->
                    polygon.latLngList.map { ServiceAreaUtils.toGeoPoint(it) }
                }
                val polylinesUi = polygons.map {
                    ServicePolyline(
                        it.style,
                        it.latLngList,
                    )
                }
                uiModel.copy(
                    worldBounds = worldBoundsUi,
                    polygons = polygonsUi,
                    polylines = polylinesUi,
                    overhangingPolygons = emptyList(),
                )
            }
        }
    }

    /**
     * Does nothing for a null service area. Unlike updateUiModelWithPolygons, it creates the model
     * when none exists and leaves overhangingPolygons untouched. It also launches a zone-status
     * recheck.
     */
    private fun updateUiModelForIdleState(serviceArea: ServiceArea?, polygons: List<ServicePolygon>) {
        serviceArea?.let {
            viewModelScope.launch {
                updateZoneStatus()
            }
            val uiModel = uiModelFlow.value
            uiModelState.value = if (uiModel != null) {
                val worldBoundsUi = listOf(WORLD_BOUNDS)
                val polygonsUi = polygons
                    .filter { polygon -> !polygon.isOverlay }
                    .map { polygon ->
                        polygon.latLngList.map { latLng -> ServiceAreaUtils.toGeoPoint(latLng) }
                    }
                val polylinesUi = polygons.map { polygon ->
                    ServicePolyline(polygon.style, polygon.latLngList)
                }
                uiModel.copy(
                    worldBounds = worldBoundsUi,
                    polygons = polygonsUi,
                    polylines = polylinesUi,
                )
            } else {
                val worldBoundsUi = listOf(WORLD_BOUNDS)
                val polygonsUi = polygons
                    .filter { polygon -> !polygon.isOverlay }
                    .map { polygon ->
                        polygon.latLngList.map { latLng -> ServiceAreaUtils.toGeoPoint(latLng) }
                    }
                val polylinesUi = polygons.map { polygon ->
                    ServicePolyline(polygon.style, polygon.latLngList)
                }
                PolygonUiModel(
                    worldBounds = worldBoundsUi,
                    polygons = polygonsUi,
                    polylines = polylinesUi,
                )
            }
        }
    }

    /**
     * Only InZone gets the dim colors; OutOfZone and OutOfPermitted both get the out-of-zone
     * colors. With no UI model the flow stays null.
     */
    private fun updateZoneStatusUi(inZoneStatus: InZoneStatus) {
        val isInZone = inZoneStatus is InZone
        val uiModel = uiModelFlow.value
        uiModelState.value = uiModel?.copy(
            fillColor = if (isInZone) {
                hinwech.neumunster.R.color.colorDimMap
            } else {
                hinwech.neumunster.R.color.colorOutZoneMap
            },
            borderColor = if (isInZone) {
                hinwech.neumunster.R.color.dim_map_border_color
            } else {
                hinwech.neumunster.R.color.colorOutOfZoneBorder
            },
            inZoneStatus = inZoneStatus,
        )
    }

    /**
     * This view model never asks the machine for fallback or follow-up events.
     */
    override fun getFallbackEvent(fromState: State<*>?): Class<out Event<*>>? = null

    override fun getNextEvent(fromState: State<*>?): Class<out Event<*>>? = null

    /**
     * The two idle states this view model asks the machine to observe.
     */
    override fun getObservedStates(): List<Class<out IdleState<out IdleStatePayload>>> =
        listOf(SetOriginState::class.java, SetDestinationState::class.java)

    /**
     * Each stored response is mapped into serviceAreaFlow; a null emission clears it to null.
     */
    private fun updateServiceAreaIntermediaryModelOnPolygonsChanged() {
        viewModelScope.launch {
            localPolygonsRepository.polygonsFlow.collect { serviceArea ->
                serviceAreaFlow.value = serviceArea?.let(serviceAreaFromNetworkMapper)
            }
        }
    }

    /**
     * Emits when either the service area or the selected sub-service changes. filterNotNull keeps
     * a cleared area from reaching here, so the last polygons stay drawn. The cache is emptied
     * before each update so blocker results are recomputed for the new input.
     */
    private fun updatePolygonsUiModelOnPolygonsOrSubserviceChanged() {
        viewModelScope.launch {
            serviceAreaFlow
                .filterNotNull()
                .combine(subServiceRepository.selectedSubServiceIdFlow) { serviceArea, _ -> serviceArea }
                .onEach {
                    polygonsBySubservice.clear()
                }
                .collect { serviceArea ->
                    updateServiceArea(serviceArea)
                }
        }
    }

    /**
     * servicePolygons always takes every polygon first. In the on-map destination states the
     * blocker is then recomputed, which narrows servicePolygons back to the origin polygons. In
     * any other idle state the idle UI model is rebuilt. Outside IdleState only servicePolygons
     * changes.
     */
    private fun updateServiceArea(serviceArea: ServiceArea) {
        LOGGER3.debug("updateServiceArea")
        val newPolygons = serviceArea.allPolygons
        servicePolygons = newPolygons

        if (getCurrentState() is SetOnMapDestinationState ||
            getCurrentState() is SetOnMapDestinationMovingToSuggestionLocationState
        ) {
            invalidatePolygonBlocker()
        } else {
            if (getCurrentState() is IdleState<*>) {
                updateUiModelForIdleState(serviceArea, newPolygons)
            }
        }
    }


    /**
     * Showing also refreshes polygon data, fetching it if none is loaded and no fetch is running;
     * hiding only flips the flag. With no UI model the flag is not stored.
     */
    fun togglePolygonsVisibility(showPolygons: Boolean) {
        LOGGER3.debug("togglePolygonsVisibility $showPolygons")
        if (showPolygons) {
            val serviceArea = serviceAreaFlow.value
            if (serviceArea == null && !isFetching) {
                fetchPolygons()
            } else {
                serviceArea?.let { updateServiceArea(it) }
            }
        }
        viewModelScope.launch {
            uiModelState.value =
                uiModelFlow.value?.copy(showPolygons = showPolygons)
        }
    }


    /**
     * isFetching is set before the coroutine starts, so a check made right after this call already
     * sees it. A result reaches the UI only through serviceAreaFlow and its collector, and a null
     * response leaves the flow as it was. An AuthError goes to the shared TripStateMachine, and
     * other exceptions are not caught here.
     */
    fun fetchPolygons() {
        isFetching = true
        viewModelScope.launch {
            try {
                val response: ServiceAreaResponse? = getPolygonsUseCase.invoke(true)

                response?.let {
                    serviceAreaFlow.value = serviceAreaFromNetworkMapper(it)
                }
            } catch (authError: AuthError) {
                val authEvent = Event
                    .Builder(AuthErrorEvent::class.java)
                    .setPayload(authError)

                TripStateMachine.getInstance().dispatch(authEvent)
            } finally {
                isFetching = false
            }
        }
    }

    companion object {
        /**
         * Eight fixed points, used as the only worldBounds entry by both UI model builders.
         */
        private val WORLD_BOUNDS = listOf(
            GeoPoint(84.999, -179.3),
            GeoPoint(84.999, -0.1),
            GeoPoint(84.999, 0.1),
            GeoPoint(84.999, 179.3),
            GeoPoint(-84.999, 179.3),
            GeoPoint(-84.999, 0.1),
            GeoPoint(-84.999, -0.1),
            GeoPoint(-84.999, -179.3),
        )

        /**
         * Shared by every log call in this class.
         */
        private val LOGGER3 = ViaLogger.getLogger(PolygonsViewModel::class.java)
    }
}
