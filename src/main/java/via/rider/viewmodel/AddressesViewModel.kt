/*
 * Runs the address-entry panel of the idle booking screen by reacting to state-machine
 * transitions: depending on the new and previous state it requests address suggestions, moves the
 * map camera, or only logs. Suggestions come from fetchAddressSuggestions. It debounces the query,
 * reads the last device location, and runs a geocoder search and a paged POI query side by side.
 * The merged result goes back as a state-machine event only if the typed text still matches. Panel
 * visibility lives in addressesVisibilityLiveData and is recomputed on every transition and every
 * drawer emission, while resolved origin and destination addresses are forwarded to the state
 * machine as they change.
 */
package via.rider.viewmodel

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel
import via.rider.components.components.AddressBottomView
import android.app.Application
import android.location.Address
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.coroutines.resume
import via.rider.RiderComponent
import via.rider.account.data_manager.AccountManager
import via.rider.common.tryValues
import via.rider.common.validValues
import via.rider.features.common.accessibility.di.AccessibilityModule
import via.rider.features.common.drawer.di.DrawerRouterProviderImpl
import via.rider.features.common.use_case.UpdateMapPaddingInteractor
import via.rider.features.extra_passengers.di.module.ExtraPassengersModule
import via.rider.features.poi.di.PoiInternalEntryPoint
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.features.poi.mapper.PoiSearchModelMapper
import via.rider.features.poi.model.POISearchModel
import via.rider.features.settings.di.SettingsModule
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.verification.VerificationState
import via.rider.frontend.response.poi.GetPoiResponse
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.LocaleUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.managers.BaseServerSettings
import via.rider.model.AddressType
import via.rider.repository.PredefinedSuggestedPoisModuleEntryPoint
import via.rider.repository.PredefinedSuggestedPoisRepository
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload
import via.rider.statemachine.payload.CameraAnimationParams
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.WaitingForMapMovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.viewaction.CalculateHeightPayload
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.util.AddressUtils
import via.rider.util.LocationHelper
import via.rider.viewmodel.mapactivity.ReadyForBookingState
import via.smvvm.ActionEvent
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * Hilt injects only the Application and the padding interactor. Every other collaborator is
 * fetched from module singletons while the object is constructed, so those singletons must already
 * be set up by then.
 */
@HiltViewModel
class AddressesViewModel @Inject constructor(application: Application, private val updateMapPaddingInteractor: UpdateMapPaddingInteractor) : ViaRiderStateMachineViewModel<IdleState<*>>(application) {

    private val settingsManager: BaseServerSettings = SettingsModule.getServerSettings()

    /**
     * Supplies the current map zoom and map centre, which are used when building camera moves and
     * when checking whether the origin differs from the map.
     */
    private val mapLocationProvider = RiderComponent.getInstance().getMapCameraRepository()

    /**
     * Holds the user's origin and destination selections. Its coordinates are the targets of
     * camera moves, and its address flows feed observeAddressResolution.
     */
    private val mapLocationStore = RiderComponent.getInstance().getOriginDestinationUserSelectionRepository()
    private val bookingStateUseCase = RiderComponent.getInstance().getReadyForBookingStateUseCase()
    private val proposalFlowHelper = ExtraPassengersModule.getProposalFlowHelperRepository(application)
    private val accessibilityHelper = AccessibilityModule.getAccessibilityVisibilityHelper(application)
    private val accountDataManager = AccountManager.getInstance()
    private val poiTypeRepository = PoiInternalEntryPoint.getInstance().getPoiTypesLocalRepository()
    private val poiRepository = PoiInternalEntryPoint.getInstance().getPoiRepository()
    private val homeSearchUseCase = PoiInternalEntryPoint.getInstance().getLocationCategoriesToggleUseCase()
    private val isServiceTypeDelivery = SettingsModule.getServerSettings().isServiceTypeDelivery()
    /**
     * Holds the single in-flight suggestion request. fetchAddressSuggestions cancels it before
     * starting a new one, so only the latest query can post results.
     */
    private var fetchJob: Job? = null
    /**
     * Holds the last POI page result. It is null when the POI overlay toggle is off or the POI
     * request threw.
     */
    private val poiSuggestionsState = MutableStateFlow<PagedResult<List<POISearchModel>>?>(null)
    private val drawerRouter = DrawerRouterProviderImpl.getDrawerRouter(application)
    /**
     * True only while the booking state is ReadyForBooking. It is shared eagerly with false as the
     * start value, so onStateChanged can read .value synchronously before any emission arrives.
     */
    private val readyForBookingFlow: StateFlow<Boolean> = bookingStateUseCase.getReadyForBookingState().map { it == ReadyForBookingState.ReadyForBooking }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    private val predefinedPoisRepository: PredefinedSuggestedPoisRepository = PredefinedSuggestedPoisModuleEntryPoint.getPredefinedSuggestedPoisModuleEntryPoint().predefinedSuggestedPoisRepository

    companion object {
        private val logger = ViaLogger.getLogger(AddressesViewModel::class.java)
    }
    /**
     * computeAnimatedVisibility runs during construction here. Property initialisers run in
     * declaration order, so drawerRouter, declared above, is already assigned; moving this line
     * above drawerRouter would read it before it is set.
     */
    private val addressesVisibilityLiveData = MutableLiveData(computeAnimatedVisibility())
    private var cameraAnimationObserver: Observer<CameraAnimationParams>? = null
    private var bottomButtonsLiveData: MutableLiveData<IdleBottomButtonsViewModel>? = null

    /**
     * Three tasks start with the view model: refreshing visibility on every drawer screen
     * emission, a startup suggestion fetch, and forwarding of resolved addresses.
     */
    init {
        viewModelScope.launch {
            drawerRouter.drawerScreenFlow.collect {
                addressesVisibilityLiveData.value = computeAnimatedVisibility()
            }
        }
        viewModelScope.launch {
            // The startup fetch uses an empty query with isPreDefinedSuggestedPois set to true.
            // Its POI page becomes the predefined suggestions list. Delivery service types search
            // DROPOFF; all others search PICKUP.
            fetchAddressSuggestions(
                "",
                if (settingsManager.isServiceTypeDelivery()) AddressType.DROPOFF else AddressType.PICKUP,
                true
            )
        }
        observeAddressResolution()
    }

    /**
     * Rounds to five decimal places with HALF_UP, e.g. 32.0853449 gives 32.08534 and 32.085345
     * gives 32.08535. BigDecimal.valueOf starts from the double's shortest decimal string, so the
     * halfway case rounds up as written.
     */
    private fun roundCoordinate(lat: Double): Double {
        return BigDecimal.valueOf(lat).setScale(5, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Returns this so the call can be chained. The observer receives every move requested through
     * notifyCameraAnimation; while it is null those moves are dropped.
     */
    fun setCameraAnimationObserver(cameraAnimationObserver: Observer<CameraAnimationParams>?): AddressesViewModel {
        this.cameraAnimationObserver = cameraAnimationObserver
        return this
    }

    fun setBottomButtonsLiveData(bottomButtonsLiveData: MutableLiveData<IdleBottomButtonsViewModel>?) {
        this.bottomButtonsLiveData = bottomButtonsLiveData
    }

    /**
     * Asks the view to recompute the sheet height. ignorePointers is true unless the current state
     * is an instance of SetOnMapInterface or MapMovingStateInterface.
     */
    fun updateBottomSheetHeight() {
        val ignorePointers = ObjectUtils.isInstanceOfAny(getCurrentState(), SetOnMapInterface::class.java, MapMovingStateInterface::class.java).not()
        sendViewAction(
            ActionEvent(
                "calculate_height_view_action",
                CalculateHeightPayload(0, ignorePointers, false, false)
            )
        )
    }

    fun getAddressesVisibilityLiveData(): MutableLiveData<AnimatedVisibility> =
        addressesVisibilityLiveData

    /**
     * Returns null outside idle states, or when the account, rider account or verification state
     * has not been loaded yet.
     */
    fun getEmailWarningTitle(): String? {
        return ifStateReturnOrElse(IdleState::class.java, { castToIdleState: IdleState<*> ->
            accountDataManager.accountFlow.value.value?.riderAccount?.emailVerificationState?.warningTitle
        }, null)
    }

    /**
     * Returns VISIBLE only in an idle state whose account is NOT_VERIFIED while
     * isBottomSheetHidden is true. Missing account data or any non-idle state gives GONE.
     */
    fun getVerificationVisibility(): Int {
        return ifStateReturnOrElse(IdleState::class.java, { castToIdleState: IdleState<*> ->
            val verificationState = accountDataManager.accountFlow.value.value?.riderAccount?.emailVerificationState?.state
            if(VerificationState.NOT_VERIFIED == verificationState && isBottomSheetHidden()) View.VISIBLE else View.GONE
        }, View.GONE)
    }

    /**
     * Returns false when the current state implements RefreshEmailVerificationStateInterface, and
     * true in every other state.
     */
    fun isEmailVerificationRefreshRequired(): Boolean {
        return ifInterfaceReturnOrElse(RefreshEmailVerificationStateInterface::class.java, { refreshEmailVerificationStateInterface: RefreshEmailVerificationStateInterface ->
            false
        }, true)
    }

    /**
     * Compares the idle payload's bottomSheetState with 4. Outside idle states the result is false
     * without reading the payload.
     */
    fun isBottomSheetHidden(): Boolean {
        return ifStateReturnOrElse(
            IdleState::class.java,
            { state -> 4 == getIdleStatePayload().corePayload.bottomSheetState },
            false
        )
    }

    /**
     * Uses is, so subclasses of SetOriginState also count. Most checks in onStateChanged instead
     * compare javaClass exactly.
     */
    fun isOriginState(): Boolean {
        return getCurrentState() is SetOriginState
    }

    /**
     * Runs after the base handling on every transition. The first if/else chain picks at most one
     * action for the new state: a log line, a suggestion fetch, or a camera move. The second chain
     * then runs independently and may recentre the map for proposal, last-known-location, origin
     * and destination states.
     */
    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)

        // Recomputed on each transition because every IdleState carries its own
        // addressesViewVisibility.
        addressesVisibilityLiveData.value = computeAnimatedVisibility()

        // Entering an edit state from a set, selection or POI-marker state only logs. Its
        // practical effect is that none of the later branches of this chain run for that
        // transition.
        if (isCurrentState(EditOriginAddressState::class.java) && (isPreviousState(SetOriginState::class.java) ||
                    ObjectUtils.isInstanceOfAny(
                        previousState,
                        SetDestinationState::class.java,
                        SetOnMapInterface::class.java,
                        ManualSelectionStateInterface::class.java,
                        UpdatePermittedAreasInClickToEditOriginAddressState::class.java,
                        OriginPoiMarkerSelectedState::class.java,
                        OriginOnMapPoiMarkerSelectedState::class.java
                    )) ||
            (isCurrentState(EditDestinationAddressState::class.java) &&
                    (isPreviousState(SetDestinationState::class.java) ||
                            ObjectUtils.isInstanceOfAny(
                                previousState,
                                SetOriginState::class.java,
                                OriginPoiMarkerSelectedState::class.java,
                                SetOnMapInterface::class.java,
                                ManualSelectionStateInterface::class.java,
                                OriginOnMapPoiMarkerSelectedState::class.java
                            )))
        ) {
            logger.debug("Expanding bottomSheet")
        } else if (isCurrentState(EditOriginAddressBackPressedState::class.java) || isCurrentState(EditDestinationAddressBackPressedState::class.java)) {
            logger.debug("Collapsing bottomSheet")
        } else if (newState.javaClass == SetOnMapOriginState::class.java || newState is SetOnMapDestinationSelectedState || newState.javaClass == SetOnMapDestinationState::class.java ||
            (newState.javaClass == SetOriginState::class.java && (previousState.javaClass == SetOriginMapMovingState::class.java || previousState.javaClass == SetOriginMovingToCurrentLocationState::class.java || previousState.javaClass == SetOnMapOriginMovingToCurrentLocationState::class.java)) ||
            newState.javaClass == SetOnMapOriginState::class.java ||
            (isCurrentState(SetDestinationState::class.java) && (previousState.javaClass == SetDestinationMapMovingState::class.java || previousState is SetDestinationMovingToOriginCurrentLocationState)) ||
            (isCurrentState(SetDestinationState::class.java) && (previousState.javaClass == SetDestinationMapMovingState::class.java || previousState.javaClass == SetOnMapDestinationState::class.java))) {
            // map driven states: nothing to request
        } else if (newState.javaClass == RequestingOriginAddressAutoCompleteState::class.java) {
            // Matches RequestingOriginAddressAutoCompleteState by exact class. The query is read
            // from the current state's EditIdleAddressStatePayload when that state implements
            // EditIdleAddressStateInterface, and is empty otherwise.
            val userInput = ifInterfaceReturnOrElse(
                EditIdleAddressStateInterface::class.java,
                { state -> ((state as State<*>).statePayload as EditIdleAddressStatePayload).originAddressInputText }, "")
            fetchAddressSuggestions(userInput, AddressType.PICKUP, false)
        } else if (newState.javaClass == RequestingDestinationAddressAutoCompleteState::class.java) {
            val userInput = ifInterfaceReturnOrElse(
                EditIdleAddressStateInterface::class.java,
                { state -> ((state as State<*>).statePayload as EditIdleAddressStatePayload).destinationAddressInputText }, "")
            fetchAddressSuggestions(userInput, AddressType.DROPOFF, false)
        } else if (isCurrentState(RequestingOriginAddressPlaceDetailsState::class.java) || newState.javaClass == RequestingDestinationAddressPlaceDetailsState::class.java) {
            // place details are handled by the state machine
        } else if(isCurrentState(WaitingForMapMovingToPreviousOriginLocationState::class.java)) {
            // Returns the map to the stored origin at zoom 17 through the camera observer rather
            // than a view action. Nothing moves if no origin is stored or no observer is set.
            mapLocationStore.getOriginSelection()?.latLng?.googleStyleLatLng?.let { latLng ->
                notifyCameraAnimation(CameraAnimationParams().addLocation(latLng).setAnimate(true).setZoom(17.0f))
            }
        } else if (isCurrentState(SetOriginMovingToSuggestionLocationState::class.java) || isCurrentState(SetDestinationMovingToSuggestionLocationState::class.java) || isCurrentState(SetOnMapDestinationMovingToSuggestionLocationState::class.java)) {
            // Hides the keyboard before the camera starts moving to the chosen suggestion.
            sendViewAction(ActionEvent("set_keyboard_visibility_action", false))
            // Only the origin suggestion state targets the origin selection. Both destination
            // suggestion states target the destination selection.
            val latLng = if (isCurrentState(SetOriginMovingToSuggestionLocationState::class.java)) {
                mapLocationStore.getOriginSelection()?.latLng?.googleStyleLatLng
            } else {
                mapLocationStore.getDestinationSelection()?.latLng?.googleStyleLatLng
            }
            latLng?.let {
                // locationChangeEvent keeps the current map zoom and is attached to both the
                // finished and the canceled event. The camera itself moves to zoom 17 with the 400
                // argument, so the state machine receives the same target whether the move
                // completes or is interrupted.
                val locationChangeEvent = CameraPosition.Builder().target(latLng).zoom(mapLocationProvider.getMapZoom()).build()
                sendViewAction(ActionEvent("map_camera_update_action",
                    MapCameraUpdatePayload(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(latLng).zoom(17.0f).build()), ViaLatLng(latLng), Event.Builder(MapMoveFinishedEvent::class.java).setPayload(locationChangeEvent), Event.Builder(MapMoveCanceledEvent::class.java).setPayload(locationChangeEvent), 400)
                ))
            }
        }

        // This chain is evaluated after the first one and regardless of its outcome. A single
        // transition can therefore trigger both an earlier action and a camera move here.
        if(isCurrentState(SetDestinationAfterProposalState::class.java) || isCurrentState(SetOriginAfterProposalState::class.java) || isCurrentState(SetOriginLastKnownLocationState::class.java)) {
            // The target is the stored origin selection in all three states, including
            // SetDestinationAfterProposalState. Nothing is sent if no origin is stored.
            val latLng = getIdleStatePayload().let {
                mapLocationStore.getOriginSelection()?.latLng?.googleStyleLatLng
            }
            latLng?.let {
                val locationChangeEvent = CameraPosition.Builder().target(latLng).zoom(mapLocationProvider.getMapZoom()).build()
                // Unlike the suggestion move, this payload is built without the trailing 400
                // argument.
                sendViewAction(ActionEvent("map_camera_update_action",
                    MapCameraUpdatePayload(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(latLng).zoom(17.0f).build()), ViaLatLng(latLng), Event.Builder(MapMoveFinishedEvent::class.java).setPayload(locationChangeEvent), Event.Builder(MapMoveCanceledEvent::class.java).setPayload(locationChangeEvent))
                ))
            }
        } else if(isCurrentState(SetOriginState::class.java) || isCurrentState(SetDestinationState::class.java)) {
            // Acts only while booking is not ready. The collapse is only logged here; the one real
            // effect is the possible camera move for the origin state below.
            if(readyForBookingFlow.value.not()) {
                logger.debug("Collapsing bottomSheet")
                if(isCurrentState(SetOriginState::class.java)) {
                    val originLocation = mapLocationStore.getOriginSelection()?.latLng
                    val mapLocation = mapLocationProvider.getMapCenterLocation().value
                    // Moves the map only when the origin and the map centre differ after rounding
                    // to five decimals. For example, latitudes 32.085341 and 32.085338 both round
                    // to 32.08534, so no move is sent for that difference.
                    if(originLocation != null && mapLocation != null && hasLocationChanged(originLocation, mapLocation)) {
                        logger.debug("Origin location $originLocation is not as map current location $mapLocation. Move map to new location")
                        val googleStyleLatLng = originLocation.googleStyleLatLng
                        val locationChangeEvent = CameraPosition.Builder().target(googleStyleLatLng).zoom(mapLocationProvider.getMapZoom()).build()
                        sendViewAction(ActionEvent("map_camera_update_action",
                            MapCameraUpdatePayload(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(googleStyleLatLng).zoom(17.0f).build()), ViaLatLng(googleStyleLatLng), Event.Builder(MapMoveFinishedEvent::class.java).setPayload(locationChangeEvent), Event.Builder(MapMoveCanceledEvent::class.java).setPayload(locationChangeEvent))
                        ))
                    }
                }
            }
        }
    }

    /**
     * A null input stays null; otherwise both coordinates are rounded with roundCoordinate.
     */
    private fun roundLatLng(latLng: ViaLatLng?): ViaLatLng? {
        return latLng?.let { source ->
            ViaLatLng(roundCoordinate(source.lat), roundCoordinate(source.lng))
        }
    }

    /**
     * Compares with != on the rounded values. Two nulls count as unchanged, and a single null
     * counts as changed.
     */
    private fun hasLocationChanged(origin: ViaLatLng?, originMapLocation: ViaLatLng?): Boolean {
        return roundLatLng(originMapLocation) != roundLatLng(origin)
    }

    /** Collapses the address sheet shown by [view] to its peek height. */
    fun collapse(view: AddressBottomView) {
        view.collapse()
    }

    /**
     * Does nothing for a null view.
     */
    fun hideKeyboard(view: View?) {
        view?.let { KeyboardUtils.hideKeyboard(view.context, it) }
    }

    /**
     * The proposal helper hears of EXPANDED and COLLAPSED only while the panel is ANIMATE_VISIBLE.
     * The map padding update and the accessibility state are sent for every new sheet state.
     */
    fun onBottomSheetStateChanged(newState: Int) {
        if(newState == BottomSheetBehavior.STATE_EXPANDED && addressesVisibilityLiveData.value == AnimatedVisibility.ANIMATE_VISIBLE) {
            proposalFlowHelper.setBottomSheetExpanded(true)
        }
        if(newState == BottomSheetBehavior.STATE_COLLAPSED && addressesVisibilityLiveData.value == AnimatedVisibility.ANIMATE_VISIBLE) {
            proposalFlowHelper.setBottomSheetExpanded(false)
        }
        logger.debug("Sending UpdateMapPaddingEvent in state: $newState")
        updateMapPaddingInteractor.updateMapPadding(-1)
        accessibilityHelper.setBottomSheetState(newState)
    }

    fun onRefreshEmailVerificationClicked(view: View?) {
        sendEvent(ClickRefreshEmailVerificationEvent::class.java)
    }

    /**
     * Drops the params silently when no observer has been set.
     */
    private fun notifyCameraAnimation(cameraAnimationParams: CameraAnimationParams) {
        cameraAnimationObserver?.onChanged(cameraAnimationParams)
    }

    /**
     * Reads addressesViewVisibility from the current state rather than from the argument. The cast
     * holds because computeAnimatedVisibility calls it only from its IdleState branch.
     */
    private fun getAddressesVisibility(state: IdleState<*>): AnimatedVisibility {
        return (getCurrentState() as IdleState<*>).addressesViewVisibility
    }

    /**
     * A visible drawer always wins and hides the panel. Outside idle states the result is also
     * ANIMATE_GONE.
     */
    private fun computeAnimatedVisibility(): AnimatedVisibility {
        if (drawerRouter.isDrawerVisible()) {
            return AnimatedVisibility.ANIMATE_GONE
        }
        val result = ifStateReturnOrElse(IdleState::class.java, { state -> getAddressesVisibility(state) }, AnimatedVisibility.ANIMATE_GONE)
        logger.debug("getAnimatedVisibility $result")
        return result
    }

    /**
     * Outside idle states this returns a fresh payload with a default CorePayload, so callers such
     * as isBottomSheetHidden never get null.
     */
    private fun getIdleStatePayload(): IdleStatePayload {
        return ifStateReturnOrElse(IdleState::class.java, { state -> state.payload as IdleStatePayload }, IdleStatePayload(
            CorePayload()
        ))
    }

    /**
     * Turns the callback-based geocoder search into a suspend call. It completes when the
     * continuation given to GeocodeListener is resumed. The search also receives the city info
     * from the repository and the user's location.
     */
    private suspend fun requestAddressesFromGeocoder(
        userInput: String,
        addressType: AddressType,
        userCurrentLocation: ViaLatLng?
    ): ArrayList<Address> {
        return suspendCancellableCoroutine { continuation ->
            AddressUtils.searchGeocodedAddresses(
                getApplication<Application>(), userInput,
                repositoriesContainer.cityRepository.cityInfo, GeocodeListener(continuation), addressType, userCurrentLocation
            )
        }
    }

    /**
     * Requests only page index 0. The page number and page total from the response are kept in
     * PagedResult together with the location used for the query.
     */
    private suspend fun fetchPagedPoiSuggestions(
        userInput: String,
        allPoiTypes: Map<String, PlaceTypeConfiguration>,
        userCurrentLocation: ViaLatLng?
    ): PagedResult<List<POISearchModel>> {
        val response = requestPoiPage(userInput, 0, userCurrentLocation)
        return PagedResult(mapPoiResults(response, allPoiTypes), response.pageNum, response.pageTotal, userCurrentLocation)
    }

    private suspend fun requestPoiPage(
        userInput: String,
        pageIndex: Int,
        userCurrentLocation: ViaLatLng?
    ): GetPoiResponse {
        // Uses a page size of 20, a single-element query list, and the locale of the application
        // context.
        return poiRepository.getPOIsByQuery(
            LocaleUtils.getLocale(getApplication<Application>()),
            20,
            pageIndex,
            listOf(userInput),
            userCurrentLocation
        )
    }

    /**
     * Each POI is mapped inside runCatching, so a mapping exception becomes a failed Result rather
     * than aborting the whole list. The results then pass through tryValues and validValues. A
     * null poiObjects gives an empty list.
     */
    private fun mapPoiResults(response: GetPoiResponse, allPoiTypes: Map<String, PlaceTypeConfiguration>): List<POISearchModel> {
        return response.poiObjects
            ?.map { runCatching { PoiSearchModelMapper.toSearchModel(allPoiTypes, it, homeSearchUseCase.isLocationCategoriesEnabled()) } }
            ?.tryValues()
            ?.validValues()
            .orEmpty()
    }

    /**
     * Debounced search: the previous job is cancelled and the new one waits 400 ms. If "a", "ab"
     * and "abc" arrive less than 400 ms apart, only "abc" reaches the location lookup and the
     * searches.
     */
    private fun fetchAddressSuggestions(userInput: String, addressType: AddressType, isPreDefinedSuggestedPois: Boolean){
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            delay(400L)
            // Suspends until LocationHelper calls the consumer with the last known location. A
            // null location is passed on as is to both searches.
            val userCurrentLocation = suspendCancellableCoroutine<ViaLatLng?> { continuation ->
                LocationHelper.getInstance().fetchLastLocation(object :
                    LocationHelper.ViaLatLngConsumer {
                    override fun accept(location: ViaLatLng?) {
                        continuation.resume(location)
                    }
                })
            }
            // The geocoder search is started before POI types are loaded so the two overlap. The
            // POI query runs only when the POI overlay toggle is on. Its exceptions are logged and
            // turned into null, so geocoder results are still posted.
            val googleAddressJob = async { requestAddressesFromGeocoder(userInput, addressType, userCurrentLocation) }
            val allPoiTypes = poiTypeRepository.getPoiTypes()
            val poiAddressesJob = async {
                if (!featureToggleRepository2.isShowPoiOverlay()) {
                    return@async null
                }
                try{
                    fetchPagedPoiSuggestions(userInput, allPoiTypes, userCurrentLocation)
                }catch (exception: Exception){
                    ExceptionHandlerWrapper.getInstance().logException(exception)
                    null
                }
            }
            awaitAll(googleAddressJob, poiAddressesJob)
            val addresses = googleAddressJob.await()
            val pagedPoiResult = poiAddressesJob.await()
            // The POI result is stored even when it is null. For the startup call, its list
            // replaces the predefined suggestions, and a null result stores an empty list.
            poiSuggestionsState.emit(pagedPoiResult)
            if(isPreDefinedSuggestedPois) predefinedPoisRepository.setPredefinedSuggestedPois(pagedPoiResult?.result.orEmpty())
            postAddressSuggestionResponse(userInput, addresses, pagedPoiResult, addressType)
        }
    }

    /**
     * Each collector forwards only non-null addresses that differ from the previous one, so the
     * same address emitted twice in a row reaches the state machine once.
     */
    private fun observeAddressResolution() {
        viewModelScope.launch {
            mapLocationStore.getOriginAddressFlow()
                .filterNotNull()
                .distinctUntilChanged()
                .collect { originAddress ->
                    getStateMachine().onOriginAddressResolved(originAddress)
                }
        }

        viewModelScope.launch {
            mapLocationStore.getDestinationAddressFlow()
                .filterNotNull()
                .distinctUntilChanged()
                .collect { destinationAddress ->
                    getStateMachine().onDestinationAddressResolved(destinationAddress)
                }
        }
    }

    /**
     * Stale responses are discarded: the event is sent only if the current edit payload's text,
     * with missing text counted as empty, still equals the query. For example, a response for "ab"
     * arriving after the user typed "abc" is dropped, and the empty startup query posts only while
     * no text is entered. Address types other than PICKUP and DROPOFF post nothing.
     */
    private fun postAddressSuggestionResponse(query: String, addresses: ArrayList<Address>, pagedPoiResult: PagedResult<List<POISearchModel>>?, addressType: AddressType) {
        val addressSuggestionResponsePayload = AddressSuggestionResponseEventPayload(query, addresses, pagedPoiResult?.result.orEmpty(), addressType)
        when(addressType) {
            AddressType.PICKUP ->  {
                if(((getCurrentState() as? IdleState<*>)?.payload as? EditIdleAddressStatePayload)?.originAddressInputText.orEmpty() == query) {
                    sendPayloadEvent(OriginAddressSuggestionsResponseEvent::class.java, addressSuggestionResponsePayload)
                }
            }
            AddressType.DROPOFF -> {
                if(((getCurrentState() as? IdleState<*>)?.payload as? EditIdleAddressStatePayload)?.destinationAddressInputText.orEmpty() == query) {
                    sendPayloadEvent(DestinationAddressSuggestionsResponseEvent::class.java, addressSuggestionResponsePayload)
                }
            }
            else -> {}
        }
    }

}
