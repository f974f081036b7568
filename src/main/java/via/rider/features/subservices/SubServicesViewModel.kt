/*
 * Drives the sub-service picker. It exposes the selected sub-service, whether the picker button is
 * expanded, drawer contents split into in-zone and out-of-zone groups by the user's location, a
 * bottom padding value and one-shot errors. Selecting a sub-service writes it to the repository
 * first, then syncs the current city's configuration in viewModelScope. On success it posts a bus
 * event, refreshes passenger defaults, clears origin and destination, tracks the switch and
 * requests a polygon zoom. On failure it restores the previous selection and emits the error. The
 * other UI callbacks only send analytics events.
 */
package via.rider.features.subservices

import javax.inject.Inject

import dagger.hilt.android.lifecycle.HiltViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import hinwech.neumunster.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.eventbus.BusProvider
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.booking_flow.usecases.ResetBookingFlowSelectionsOnSubserviceOrCityIdChangeUseCase
import via.rider.features.city.CityManager
import via.rider.features.city.usecase.UpdateCityUseCase
import via.rider.features.common.use_case.AccessibilityStateChecker
import via.rider.features.passengers_and_luggage.usecase.RefreshPassengerDefaultsUseCase
import via.rider.features.service_area.repo.polygons.PolygonsRepository
import via.rider.features.subservices.analytics.SubServiceButtonExpanded
import via.rider.features.subservices.analytics.SubServiceClicked
import via.rider.features.subservices.analytics.SubServiceListDrawerClose
import via.rider.features.subservices.analytics.SubServiceListItemSelection
import via.rider.features.subservices.analytics.SubServicePickerBarExpanded
import via.rider.features.subservices.analytics.SubServiceSwitchResult
import via.rider.features.subservices.events.SubServiceChangeAcceptedEvent
import via.rider.features.subservices.models.SubServiceModel
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.subservices.usecase.ServiceAreaSubservices
import via.rider.features.subservices.usecase.SubServicePolygonZoomUseCase
import via.rider.frontend.entity.location.LatLngConverter
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.util.ViaLocationProvider
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository

/**
 * viaLocationProvider is not kept as a field; it is read only once, when the drawer flow is built.
 */
@HiltViewModel
class SubServicesViewModel @Inject constructor(
    viaLocationProvider: ViaLocationProvider,
    private val busProvider: BusProvider,
    private val cityRepository: CityManager,
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val subServicesRepo: SubServiceRepository,
    private val updateCityUseCase: UpdateCityUseCase,
    private val refreshPassengerDefaultsUseCase: RefreshPassengerDefaultsUseCase,
    private val localAutoSelectorPolygonsRepository: PolygonsRepository,
    private val resetBookingFlowSelectionsOnSubserviceChangeUseCase: ResetBookingFlowSelectionsOnSubserviceOrCityIdChangeUseCase,
    private val originDestinationUserSelectionRepository: OriginDestinationSelectionRepository,
    private val isAccessibilityEnabledUseCase: AccessibilityStateChecker,
    private val getUserIdUseCase: GetUserIdUseCase,
): ViewModel() {

    // Feature flag check - no flow collection needed
    private fun isSubServiceSelectorEnabled(): Boolean {
        // The configuration is read again on each call rather than observed, so hasSubServices
        // sees a changed flag only on the next sub-service list emission; a null flag counts as
        // disabled.
        return LocalRiderConfigurationRepositoryEntrypoint.get().showSubServiceSelector ?: false
    }

    private val logger = ViaLogger.getLogger(SubServicesViewModel::class.java)

    /**
     * Manual expansion flag; in this class only previewSelectedSubServiceLabel changes it.
     */
    private val subServiceButtonExpandedState = MutableStateFlow(false)
    /**
     * Started eagerly so that .value can be read at once by selection handling and analytics; it
     * is null until the repository emits.
     */
    val selectedSubService: StateFlow<SubServiceModel?> =
        subServicesRepo.selectedSubServiceFlow.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Expansion state derived from two sources of truth:
    // - User preference: toggle button to collapse/expand
    // - Ride state: if location is pending approval, collapse unless the user expanded it
    val subServiceButtonExpandedFlow: StateFlow<Boolean> = combine(
        subServiceButtonExpandedState,
        originDestinationUserSelectionRepository.getOriginSelectionFlow()
            .map { it?.isLocationPendingApproval }
            .filterNotNull()
            .distinctUntilChanged(),
        selectedSubService.filterNotNull()
    ) { expandedByUserPreference: Boolean, locationPendingApproval, selectedSubService ->
        if (!expandedByUserPreference && locationPendingApproval) {
            // combine emits only after all three sources have produced a value: an origin with a
            // non-null pending flag and a non-null selection. Until then the stateIn initial false
            // stands. Cases: (user false, pending true) gives false; (false, false) gives true;
            // (true, true) gives true.
            false
        } else {
            // This runs inside the combine lambda, so the expansion event is tracked on every
            // combined emission that yields true, even when the result was already true, e.g.
            // after the selection changes.
            riderAnalyticsTracker.track(
                SubServicePickerBarExpanded(
                    selectedSubService,
                    locationPendingApproval
                )
            )
            true
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val subServiceLabelVisibleState = MutableStateFlow(true)
    /**
     * Starts at 8 dp; onSubServiceSelected sets it to 0 while the configuration sync runs and puts
     * 8 back afterwards.
     */
    private val bottomPaddingState = MutableStateFlow(DRAWER_ITEMS_PADDING_VALUE_DP)
    /**
     * Exposes the mutable flow itself, typed read-only.
     */
    val bottomPadding: StateFlow<Int>
        get() = bottomPaddingState

    /**
     * No replay and no buffer: an error emitted while nothing collects is lost, and emit suspends
     * until every current collector has taken it.
     */
    private val errorFlow: MutableSharedFlow<Throwable> = MutableSharedFlow()
    val errorEvents: SharedFlow<Throwable>
        get() = errorFlow.asSharedFlow()
    
    // Get all available sub-services for the current city
    private val subServicesState: StateFlow<List<SubServiceModel>?> =
        subServicesRepo.getAvailableSubServicesFlow().stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            null
        )

    /**
     * Derived flow that checks if the sub-service selector is enabled and the current city has any subservices.
     * Observes [subServicesState] and maps to boolean.
     *
     * Note: No null check needed - [subServicesState] initializes to null and updates async, so a brief "false before true" is acceptable.
     */
    val hasSubServices: Flow<Boolean> = subServicesState.map { subServices ->
        isSubServiceSelectorEnabled() && !subServices.isNullOrEmpty()
    }

    /**
     * Recomputed whenever the location or the sub-service list emits. WhileSubscribed stops the
     * work when no UI collects, and the value is null before the first computation.
     */
    val subServicesDrawer: StateFlow<SubServicesDrawerState?> =
        combine(
            viaLocationProvider.getLocationFlow(),
            subServicesState
        ) { userLocation, subServices ->
            
            logger.debug("subServicesDrawerStateFlow: userLocation=$userLocation, subServices=$subServices")

            // Polygons are read at each recompute, not observed, so a polygon change alone does
            // not rebuild the drawer.
            val localAutoSelectorPolygons = localAutoSelectorPolygonsRepository.get()
            val polygonList = localAutoSelectorPolygons?.polygonList ?: emptyList()
            // Without a location, no ids count as in zone, so every sub-service lands in the
            // out-of-zone group.
            val userLocationAsViaLatLng = userLocation?.let { LatLngConverter.toViaLatLng(it) }
            val inZoneSubServiceIds = userLocationAsViaLatLng?.let {
                ServiceAreaSubservices.getSubservicesForLocationResponses(polygonList, it)
            } ?: emptyList()

            // The keys are the SubServiceModel objects themselves, in list order, each mapped to
            // whether its id is among the in-zone ids. A null list gives an empty map, and models
            // that are equal collapse into one key.
            val subServiceIdToInZone = subServices?.associateWith { subService ->
                inZoneSubServiceIds.contains(subService.id)
            }.orEmpty()

            // Example: list [A, B, C] with in-zone ids [B.id] gives inZone [B] and outOfZone [A,
            // C].
            val inZoneSubServices = subServiceIdToInZone.filterValues { inZone -> inZone }.keys.toList()
            val outOfZoneSubServices = subServiceIdToInZone.filterValues { inZone -> !inZone }.keys.toList()

            logger.debug("subServicesDrawerStateFlow: inZoneSubServices=$inZoneSubServices, outOfZoneSubServices=$outOfZoneSubServices")

            // Section titles appear only when both groups are non-empty. The example above gets
            // both titles; if all are in zone, or none are, both titles are null.
            val shouldShowTitles = inZoneSubServices.isNotEmpty() && outOfZoneSubServices.isNotEmpty()

            val drawerSectionInZoneTitle = if(shouldShowTitles) {
                R.string.subserviceSelectorInZoneSectionTitle
            } else {
                null
            }

            val drawerSectionOutOfZoneTitle = if(shouldShowTitles) {
                R.string.subserviceSelectorOutOfZoneSectionTitle
            } else {
                null
            }

            SubServicesDrawerState(
                inZoneTitleResId = drawerSectionInZoneTitle,
                outOfZoneTitleResId = drawerSectionOutOfZoneTitle,
                inZoneSubServices = inZoneSubServices,
                outOfZoneSubServices = outOfZoneSubServices
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /**
     * Optional listener invoked after a successful city configuration sync triggered by a subservice change.
     */
    var subServiceChangeListener: SubServicePolygonZoomUseCase? = null

    init {
        // Gives viewModelScope to the reset use case, so its work lives as long as this ViewModel.
        resetBookingFlowSelectionsOnSubserviceChangeUseCase.launchIn(viewModelScope)
    }

    /**
     * Same flow as subServiceButtonExpandedFlow, not the separate label state.
     */
    val subServiceLabelVisible: StateFlow<Boolean>
        get() = subServiceButtonExpandedFlow

    /**
     * Returns true when the user has Accessibility active
     */
    fun isAccessibilityEnabled(): Boolean {
        return isAccessibilityEnabledUseCase.isAccessibilityActive
    }

    fun onSubServiceListDrawerClosed(trigger: SubServiceListDrawerClose.Trigger) {
        // The event carries the selection as it stands when the drawer closes.
        riderAnalyticsTracker.track(
            SubServiceListDrawerClose(
                selectedSubServiceModel = selectedSubService.value,
                trigger = trigger
            )
        )
    }

    fun onSubServiceSelected(
        selectedSubService: SubServiceModel,
        isSelectionInZone: Boolean
    ) {
        val currentSubService = this.selectedSubService.value
        // The selection event is tracked before the duplicate check, so re-picking the current
        // sub-service is still reported.
        riderAnalyticsTracker.track(
            SubServiceListItemSelection(
                previouslySelectedSubService = currentSubService,
                newlySelectedSubService = selectedSubService,
                isSelectionInZone = isSelectionInZone,
            )
        )
        // Compares by id only; re-picking the current one causes no sync, padding change or event.
        if (selectedSubService.id == currentSubService?.id) {
            logger.debug("setSelectedService: model with id ${selectedSubService.id} is already selected")
            return
        }else {
            logger.info("User selected subService: ${selectedSubService.title} (id: ${selectedSubService.id})")
            // False for the first selection, when nothing was selected, so no
            // SubServiceChangeAcceptedEvent is posted then.
            val isSubServiceChanged = currentSubService != null && (selectedSubService != currentSubService)
            // Captured before selectSubService overwrites the selection, so a failed sync can
            // restore the old id.
            val previouslySelectedSubServiceId = this.selectedSubService.value?.id
            // The selection is written to the repository before the sync result is known.
            subServicesRepo.selectSubService(selectedSubService.id)
            // Drop the bottom padding while the configuration sync is running
            bottomPaddingState.value = 0
            viewModelScope.launch {
                // Sync city configuration for the newly selected sub-service
                val currentCity = cityRepository.currentCity()
                if (currentCity != null) {
                    updateCityUseCase.syncConfigurationsForCity(
                        validCity = currentCity,
                        isAuthorizationFlow = false
                    ).onSuccess {
                        logger.info("City configurations updated successfully after subservice change")
                        if (isSubServiceChanged) {
                            busProvider.post(SubServiceChangeAcceptedEvent())
                        }
                        // Runs after the bus event; origin and destination are cleared after the
                        // passenger defaults refresh and before the switch is tracked and the zoom
                        // is requested.
                        refreshPassengerDefaultsUseCase.execute()
                        // Clear the current origin and destination selections
                        originDestinationUserSelectionRepository.clearSelections()

                        // currentSubService is the value captured before the change, not the newly
                        // selected one.
                        trackSubServiceSwitch(
                            previouslySelectedSubService = currentSubService,
                            newlySelectedSubService = selectedSubService
                        )

                        // zoom to the new service area polygons
                        subServiceChangeListener?.zoomToSubServicePolygons()
                    }.onFailure { error ->
                        logger.warning("Failed to update city configurations after subservice change", error)
                        // Revert selection if city configuration update failed
                        previouslySelectedSubServiceId?.let {
                            // With no previous id, nothing is restored and the new selection stays
                            // in the repository.
                            subServicesRepo.selectSubService(it)
                        }
                        // Padding is restored only after emit returns, so it waits for any error
                        // collectors.
                        errorFlow.emit(error)
                    }
                } else {
                    logger.warning("City is null, cannot update city")
                    // This branch returns early, so it restores the padding itself.
                    bottomPaddingState.value = DRAWER_ITEMS_PADDING_VALUE_DP
                    return@launch
                }
                bottomPaddingState.value = DRAWER_ITEMS_PADDING_VALUE_DP
            }
        }
    }

    fun onSubServicesDrawerStateChanged(
        subServicesDrawerState: SubServicesDrawerState,
        isDrawerCancelable: Boolean
    ) {
        // Only records the drawer state and cancelability; no state changes here.
        riderAnalyticsTracker.track(
            SubServiceClicked(
                subServicesDrawerState = subServicesDrawerState,
                isDrawerCancelable = isDrawerCancelable
            )
        )
    }

    fun onSubServiceButtonExpanded(
        selectedSubService: SubServiceModel,
        isExpanded: Boolean
    ) {
        // Analytics only; it does not touch subServiceButtonExpandedState.
        riderAnalyticsTracker.track(
            SubServiceButtonExpanded(
                selectedSubService,
                isExpanded
            )
        )
    }

    /**
     * Sets the manual flag to true, waits 3000 ms, then sets it to false. The returned Job lets
     * the caller cancel the preview.
     */
    fun previewSelectedSubServiceLabel(): Job {
        return viewModelScope.launch {
            subServiceButtonExpandedState.emit(true)
            delay(3000)
            subServiceButtonExpandedState.emit(false)
        }
    }

    private fun trackSubServiceSwitch(
        previouslySelectedSubService: SubServiceModel?,
        newlySelectedSubService: SubServiceModel
    ) {
        // The count comes from the list at tracking time and is 0 if the list has not loaded.
        riderAnalyticsTracker.track(
            SubServiceSwitchResult(
                userId = getUserIdUseCase(),
                availableSubServicesCount = subServicesState.value?.size ?: 0,
                previouslySelectedSubServiceName = previouslySelectedSubService?.title,
                newlySelectedSubServiceName = newlySelectedSubService.title
            )
        )
    }
    companion object {
        private const val DRAWER_ITEMS_PADDING_VALUE_DP = 8
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }
}
