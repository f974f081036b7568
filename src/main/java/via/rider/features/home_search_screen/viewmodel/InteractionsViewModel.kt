/*
 * Drives the home search drawer's pickup and dropoff fields, turning taps, focus changes, map
 * moves and drawer expansion into selection updates. Each selection is kept in two places:
 * resolved locations in OriginDestinationSelectionRepository, and the list selection state in
 * SelectedSuggestionFlowDataSource, with the legacy state-machine use cases kept in step. A chosen
 * suggestion is resolved and saved to the repository before the legacy and flow state are updated.
 * Back presses and settled drawer expansion changes reset the drawer, which resets the data
 * sources and then puts the origin back at the initial location.
 */
package via.rider.features.home_search_screen.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.activities.MapActivity
import via.rider.analytics.AnalyticsLogger
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.home_search_screen.HomeSearchDrawerScreen
import via.rider.features.home_search_screen.usecase.ResetDataSourcesUseCase
import via.rider.features.home_search_screen.usecase.ResolveSearchResultSuggestionToLocationUseCase
import via.rider.features.poi.analytics.PoiInteractionAction
import via.rider.features.poi.analytics.PoiInteractionClickAnalyticsLog
import via.rider.features.subservices.models.SubServiceModel
import via.rider.frontend.entity.location.LatLngConverter
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressType
import via.rider.model.SuggestionType
import via.rider.repository.entities.PoiEntity
import via.rider.util.InitialLocationUtils
import via.rider.util.LocationProviderHolder
import via.rider.viewmodel.mapactivity.GetReadyForBookingStateUseCase
import via.rider.viewmodel.mapactivity.ReadyForBookingState
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.home_search_screen.model.SuggestionSelectionState
import via.rider.features.home_search_screen.usecase.data_sources.DrawerExpansionStateDataSource
import via.rider.features.home_search_screen.usecase.data_sources.FocusedFieldFlowDataSource
import via.rider.features.home_search_screen.usecase.data_sources.SelectedSuggestionFlowDataSource
import via.rider.features.home_search_screen.usecase.state_machine.LegacySetSelectedSuggestionUseCase
import via.rider.features.home_search_screen.usecase.state_machine.LegacySwapUseCase
import via.rider.features.home_search_screen.usecase.state_machine.SearchStateFocused
import via.rider.features.home_search_screen.usecase.state_machine.SearchStateIdle
import via.rider.features.home_search_screen.usecase.state_machine.SearchStateResults
import via.rider.features.home_search_screen.navigator.SearchResultNavigator
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.city.CityManagerProvider
import via.rider.features.city.usecase.CityCenterMatcher
import via.rider.features.common.use_case.AccessibilityStateChecker
import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.user_engagement.analytics.AnalyticsSession
import via.rider.model.SelectionOption
import via.rider.model.LocationSource
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.rider.util.ViaLocationProvider
import via.smvvm.ActionEvent

@HiltViewModel
class InteractionsViewModel @Inject constructor(
    application: ViaRiderApplication,
    private val selectedSuggestionFlowDataSource: SelectedSuggestionFlowDataSource,
    private val resetDataSourcesUseCase: ResetDataSourcesUseCase,
    private val legacyClearSelectedSuggestionUseCase: SearchStateIdle,
    private val legacySetSelectedSuggestionUseCase: LegacySetSelectedSuggestionUseCase,
    private val legacySetFavoriteUseCase: SearchStateFocused,
    private val legacySetOnMapButtonClickedUseCase: SearchStateResults,
    private val legacySwapUseCase: LegacySwapUseCase,
    private val riderAnalyticsPuDoMetadataRepository: AnalyticsSession,
    private val originDestinationUserSelectionRepository: OriginDestinationSelectionRepository,
    private val resolveSearchResultSuggestionToLocationUseCase: ResolveSearchResultSuggestionToLocationUseCase,
    private val getReadyForBookingStateUseCase: GetReadyForBookingStateUseCase,
    private val deeplinkRepository: DeeplinkRepository,
    private val focusedFieldFlowDataSource: FocusedFieldFlowDataSource,
    interactionsViewModelListenerContainer: InteractionsViewModelListenerContainer,
    isAccessibilityEnabledUseCase: AccessibilityStateChecker,
    private val drawerRouter: DrawerRouter,
    private val drawerExpansionStateDataSource: DrawerExpansionStateDataSource,
    private val isCityCenterUseCase: CityCenterMatcher,
    private val categoryPoiMapSelectionNavigator: SearchResultNavigator,
    private val bookingFlowSessionRepository: BookingFlowSessionRepository,
) : AndroidViewModel(application) {

    // Each selection flow comes from the repository and is passed through mapSelectionToUiState
    // for the UI.
    val originSelection =
        mapSelectionToUiState(originDestinationUserSelectionRepository.getOriginSelectionFlow())

    val destinationSelection =
        mapSelectionToUiState(originDestinationUserSelectionRepository.getDestinationSelectionFlow())

    // Emits true while some field has focus. The 10 ms debounce runs before the map, so a quick
    // hop such as pickup to null to dropoff within 10 ms emits only one true.
    private val debouncedFocusedFieldFlow: Flow<Boolean> =
        focusedFieldFlowDataSource.getFocusedField().debounce(10).map { it != null }
    val isAccessibilityEnabled = isAccessibilityEnabledUseCase.isAccessibilityActive

    // The focused field, or null when none is focused; currentAddressType falls back to DROPOFF on
    // null.
    private val selectionState: StateFlow<AddressType?> = focusedFieldFlowDataSource.getFocusedField()
    // Written only through the updateState lambda that resetDrawer hands to resetDataSources. Map
    // location changes and the expand/collapse reset read it.
    private val mutableSelectionState: MutableStateFlow<LocationSuggestion?> = MutableStateFlow(null)
    // Set by onCategoryPoiMapSelection when the navigator handles the click. It is cleared by the
    // next back press or by resetState.
    private val categoryPoiMapFlowActive = MutableStateFlow(false)

    // Emits one Unit, with a log line, for each PolygonBlockerViolation state emitted by the
    // ready-for-booking flow; other states are dropped.
    val showPolygonBlockerViolationError: Flow<Unit> =
        getReadyForBookingStateUseCase.getReadyForBookingFlow()
            .filter { it == ReadyForBookingState.PolygonBlockerViolation }
            .onEach { logger.info("show polygon blocker violation error") }
            .map { }

    // Each job is assigned once in init and runs in viewModelScope, so it ends when the ViewModel
    // is cleared.
    private var favoriteSuggestionJob: Job?
    private var addressFieldFocusJob: Job?
    private var resetAddressFieldJob: Job?
    private var selectionStateJob: Job?
    private var readyForBookingJob: Job?
    private var drawerExpansionJob: Job?

    private var subServiceJob: Job? = null

    // Only the first call takes effect: once subServiceJob is set, later flows are ignored. The
    // drawer filter runs before distinctUntilChanged. So sub-service A with the drawer shown
    // resets the origin, B with the drawer hidden is dropped, and A again is then a duplicate and
    // is dropped too.
    fun observeSelectedSubService(selectedSubServiceFlow: Flow<SubServiceModel?>) {
        if (subServiceJob == null) subServiceJob = viewModelScope.launch {
            selectedSubServiceFlow
                .filterNotNull()
                .filter { isHomeSearchDrawerShown() }
                .distinctUntilChanged()
                .collect {
                    resetLocationOnOrigin()
                }
        }
    }

    // Starts the listener jobs, then the expand/collapse reset subscription last.
    init {
        // Runs the reset-address-field listener's listen() for the life of the scope.
        favoriteSuggestionJob = viewModelScope.launch {
            interactionsViewModelListenerContainer
                .getLegacyListenResetAddressFieldUseCase()
                .listen()
        }
        addressFieldFocusJob = viewModelScope.launch {
            interactionsViewModelListenerContainer.getFocusedFieldUseCase().getFocusedField()
                .collect { suggestion ->
                }
        }
        resetAddressFieldJob = viewModelScope.launch {
            interactionsViewModelListenerContainer.getSelectionUseCase().getSelectionState()
                .collect { pair ->
                }
        }
        selectionStateJob = viewModelScope.launch {
            interactionsViewModelListenerContainer.getSelectedAddressUseCase().invoke()
                .collect { pair ->
                }
        }
        // Compares map changes against mutableSelectionState. For example, a change with a new id
        // but the same latLng keeps the current suggestion for change.addressType.
        readyForBookingJob = viewModelScope.launch {
            interactionsViewModelListenerContainer.getMapLocationChangeUseCase().observeLocationChanges()
                .collect { change ->
                    val currentSuggestion = mutableSelectionState.value
                    // Only take the new suggestion when it differs from the current one in both place and position
                    updateSelectionState(
                        change.addressType,
                        if (change.uiModel.id != currentSuggestion?.id &&
                            change.uiModel.latLng != currentSuggestion?.latLng
                        ) change.uiModel else currentSuggestion
                    )
                }
        }
        drawerExpansionJob = viewModelScope.launch {
            interactionsViewModelListenerContainer.getDrawerExpansionUseCase().getExpansionState()
                .collect { isExpanded ->

                }
        }
        invalidateHomeSearchDrawerOnExpandCollapse()
    }

    // The selection check runs before the 500 ms debounce, so emissions made while any origin or
    // destination is selected never start the timer. After a quiet 500 ms, the null state that
    // onDrawerExpandedChanged stores when another drawer is shown is dropped. The drawer must
    // still be the home search one and mutableSelectionState must be empty before the reset runs.
    // Expanding and collapsing within 500 ms yields one reset, on the last value.
    private fun invalidateHomeSearchDrawerOnExpandCollapse() {
        viewModelScope.launch {
            drawerExpansionStateDataSource.getExpansionState()
                .filterNot { hasAnySelection() }
                .debounce(500)
                .filterNotNull()
                .filter { isHomeSearchDrawerShown() }
                .filter { mutableSelectionState.value == null }
                .collect { resetDrawer(shouldAnimateToUserLocation = true) }
        }
    }

    // Returns true only when a category POI map flow was pending; that press then skips the
    // session and drawer reset. The flag is cleared either way, so the next press resets and
    // returns false.
    fun onBackPressed(): Boolean {
        logger.debug("resetDrawer called from onBackPressed")
        if (consumeCategoryPoiMapFlag()) {
            logger.debug("skip resetDrawer on back due to category poi map flow")
            return true
        }
        bookingFlowSessionRepository.resetSession()
        resetDrawer()
        return false
    }

    // The flag is raised only when the navigator reports that it handled the POI search item
    // click.
    fun onCategoryPoiMapSelection(mapActivity: MapActivity, suggestion: LocationSuggestion) {
        if (categoryPoiMapSelectionNavigator.handlePoiSearchItemClick(mapActivity, suggestion)) {
            categoryPoiMapFlowActive.value = true
        }
    }

    fun isHomeSearchDrawerShown(): Boolean {
        return drawerRouter.drawerScreenFlow.value is HomeSearchDrawerScreen
    }

    // True if either the origin or the destination is set in the repository.
    private fun hasAnySelection(): Boolean {
        return originDestinationUserSelectionRepository.getOriginSelection() != null ||
            originDestinationUserSelectionRepository.getDestinationSelection() != null
    }

    fun hasOriginSelection(): Boolean = originDestinationUserSelectionRepository.getOriginSelection() != null

    private fun currentAddressType(): AddressType = selectionState.value ?: AddressType.DROPOFF

    // Only PICKUP and DROPOFF map to repository clears; any other AddressType does nothing.
    private fun resetRepositorySelection(addressType: AddressType) {
        when (addressType) {
            AddressType.PICKUP -> originDestinationUserSelectionRepository.clearOriginSelection()
            AddressType.DROPOFF -> originDestinationUserSelectionRepository.clearDestinationSelection()
            else -> Unit
        }
    }

    // Reads and clears in one step, so a pending flow is reported once.
    private fun consumeCategoryPoiMapFlag(): Boolean {
        val isFlowActive = categoryPoiMapFlowActive.value
        categoryPoiMapFlowActive.value = false
        return isFlowActive
    }

    // The edited-field flag takes precedence over the suggestion type. For example, an origin-type
    // field with originTypeIn false and destinationTypeIn true, given a POI suggestion, yields
    // PoiSelection, since only the origin flag applies there.
    private fun resolveSelectionOption(
        addressType: AddressType,
        originTypeIn: Boolean,
        destinationTypeIn: Boolean,
        suggestion: LocationSuggestion
    ): SelectionOption {
        // The flag that applies depends on which field the selection is for
        val isSearchScreenSelection = when {
            addressType.isOriginType() -> originTypeIn
            addressType.isDestinationType() -> destinationTypeIn
            else -> false
        }
        return when {
            isSearchScreenSelection -> SelectionOption.SearchScreenSelectedType
            suggestion.suggestionType == SuggestionType.SUGGESTION_TYPE_POI_ELEMENT -> SelectionOption.PoiSelection
            else -> SelectionOption.SuggestionSelection
        }
    }

    // Logs only POI suggestions that have coordinates. Origin-type fields log the pickup action;
    // every other type logs the destination action.
    private fun trackPoiSelection(addressType: AddressType, suggestion: LocationSuggestion) {
        if (suggestion.suggestionType != SuggestionType.SUGGESTION_TYPE_POI_ELEMENT) return
        val latLng = suggestion.latLng ?: return

        val poiEntity = PoiEntity(
            suggestion.id ?: "",
            suggestion.name,
            null,
            LatLngConverter.toViaLatLng(latLng),
            false,
            null
        )
        val poiAction = if (addressType.isOriginType()) {
            PoiInteractionAction.SET_AS_PICKUP_FROM_LIST
        } else {
            PoiInteractionAction.SET_AS_DESTINATION_FROM_LIST
        }
        AnalyticsLogger.log(
            PoiInteractionClickAnalyticsLog(
                poiEntity,
                poiAction.analyticsName,
                suggestion.suggestion.poiModel?.poiPlaceType
            )
        )
    }

    // Read on each access from the data source rather than cached.
    val addressSelectionState: StateFlow<SuggestionSelectionState>
        get() = selectedSuggestionFlowDataSource.getSelectionState()

    // A null suggestion clears the field, passing isAutoClearing on. Otherwise the suggestion's
    // list item key is set, together with the currently selected destination and origin read from
    // the flow's present value, in that order.
    private fun applySuggestionSelection(
        addressType: AddressType,
        suggestion: LocationSuggestion?,
        isAutoClearing: Boolean = false
    ) {
        when (suggestion) {
            null -> legacyClearSelectedSuggestionUseCase.clear(addressType, isAutoClearing)
            else -> {
                val selectionState = selectedSuggestionFlowDataSource.getSelectionState().value
                legacySetSelectedSuggestionUseCase.set(
                    addressType,
                    suggestion.listItemKey,
                    selectionState.destinationSelected,
                    selectionState.originSelected
                )
            }
        }
    }

    // The write runs in a launched coroutine, so it may not have finished when this returns.
    private fun updateSelectionState(addressType: AddressType?, suggestion: LocationSuggestion?) {
        viewModelScope.launch {
            selectedSuggestionFlowDataSource.setSelection(suggestion, addressType)
        }
    }

    // The two lambdas let resetDataSources read and replace mutableSelectionState without direct
    // access to the flow.
    private fun resetDrawer(shouldAnimateToUserLocation: Boolean = true) {
        viewModelScope.launch {
            val currentSelectionState = { mutableSelectionState.value }
            val updateState = { state: LocationSuggestion? -> mutableSelectionState.value = state }

            resetDataSourcesUseCase.resetDataSources(
                currentSelectionState,
                updateState,
                shouldAnimateToUserLocation,
            )
            // Runs only after resetDataSources returns. It then clears the destination and sets
            // the origin to the initial location.
            resetOriginToInitialLocation()
        }
    }

    // Acts only when the origin has a resolution that is out of zone. A missing origin or a null
    // resolution leaves everything as is. Otherwise it clears the repository origin, the pickup
    // flow state, and the dropoff flow state with its repository destination.
    fun resetLocationOnOrigin() {
        val originSelection = originDestinationUserSelectionRepository.getOriginSelection() ?: return
        val locationResolution = originSelection.locationResolution
        if (locationResolution != null && !locationResolution.isInZone) {
            logger.info("reset location on origin Ooz")
            originDestinationUserSelectionRepository.clearOriginSelection()
            clearPickupSelection()
            clearDropoffSelection()
        }
    }

    // The initial location comes from the location provider and the current city's center, and may
    // be null.
    fun resetOriginToInitialLocation() {
        logger.info("reset origin to initial location")
        val locationProvider: ViaLocationProvider = LocationProviderHolder.getInstance()
        val initialLocation = InitialLocationUtils.getInitialLocation(
            locationProvider,
            CityManagerProvider.getInstance().getCurrentCity()?.cityCenter
        )
        // The destination goes first: the new origin with the old destination would be booked.
        originDestinationUserSelectionRepository.clearDestinationSelection()
        // The origin is tagged CityCenter only when a location exists and the matcher places it in
        // the city; a null location is tagged UserLocation.
        originDestinationUserSelectionRepository.setOriginLocation(
            origin = initialLocation,
            source = SelectionOption.InitialLocation,
            locationType = if (initialLocation != null && isCityCenterUseCase.isInCity(initialLocation)) {
                LocationSource.CityCenter
            } else {
                LocationSource.UserLocation
            },
        )
    }

    // Suspends until the suggestion is resolved for the field. A null result or a field other than
    // PICKUP or DROPOFF saves nothing, and the caller continues regardless.
    private suspend fun saveSelectedAddress(
        addressType: AddressType,
        suggestion: LocationSuggestion,
        selectionOption: SelectionOption
    ) {
        val resolvedAddress = resolveSearchResultSuggestionToLocationUseCase
            .resolveAddress(
                suggestion = suggestion,
                addressType = addressType
            )
        resolvedAddress?.let { resolved ->
            when (addressType) {
                AddressType.PICKUP -> originDestinationUserSelectionRepository.setOriginLocation(
                    origin = resolved.latLng,
                    source = selectionOption,
                    locationType = resolved.locationType,
                    address = resolved.address,
                )
                AddressType.DROPOFF -> originDestinationUserSelectionRepository.setDestinationLocation(
                    destination = resolved.latLng,
                    source = selectionOption,
                    locationType = resolved.locationType,
                    address = resolved.address,
                )
                else -> Unit
            }
        }
    }

    // Stores null while another drawer screen is shown, which the expand/collapse reset filters
    // out.
    fun onDrawerExpandedChanged(isDrawerExpanded: Boolean) {
        val isExpanded = if (isHomeSearchDrawerShown()) isDrawerExpanded else null
        drawerExpansionStateDataSource.setExpansionState(isExpanded)
    }

    // The POI favorite event is logged only for POI suggestions with coordinates. The favorite
    // action itself runs for every suggestion.
    fun onFavoriteClicked(
        context: Context,
        suggestion: LocationSuggestion,
        viewActionHandler: (ActionEvent<Any>) -> Unit
    ) {
        if (suggestion.suggestionType == SuggestionType.SUGGESTION_TYPE_POI_ELEMENT) {
            suggestion.latLng?.let { latLng ->
                AnalyticsLogger.log(
                    PoiInteractionClickAnalyticsLog(
                        PoiEntity(
                            suggestion.id ?: "",
                            suggestion.name,
                            null,
                            LatLngConverter.toViaLatLng(latLng),
                            false,
                            null
                        ),
                        PoiInteractionAction.FAVORITE.analyticsName,
                        suggestion.suggestion.poiModel?.poiPlaceType
                    )
                )
            }
        }
        legacySetFavoriteUseCase.favorite(
            context,
            suggestion.suggestion,
            viewActionHandler
        )
    }

    // Clears only the flow state. Unlike clearDropoffSelection, the repository origin is left set.
    fun clearPickupSelection() {
        updateSelectionState(AddressType.PICKUP, null)
    }

    fun clearDropoffSelection() {
        updateSelectionState(AddressType.DROPOFF, null)
        resetRepositorySelection(AddressType.DROPOFF)
    }

    // Does nothing unless the field is selected in the current flow state. When it is, the
    // repository, then the legacy state, then the flow state are cleared.
    fun clearAddressField(addressType: AddressType, isAutoClearing: Boolean) {
        if (addressSelectionState.value.isAddressTypeSelected(addressType)) {
            resetRepositorySelection(addressType)
            applySuggestionSelection(addressType, null, isAutoClearing)
            updateSelectionState(addressType, null)
        }
    }

    // Applies to the focused field, or to dropoff when none is focused, and records OnMapSelection
    // as the analytics selection option.
    fun onMapButtonClicked() {
        legacySetOnMapButtonClickedUseCase.click(currentAddressType())
        riderAnalyticsPuDoMetadataRepository.setSelectionOption(SelectionOption.OnMapSelection)
    }

    // The returned job lets callers wait for or cancel the whole sequence. The save is awaited
    // first, so the repository holds the resolved location before logging and before the legacy
    // and flow state change. Those later steps run even when resolution saved nothing.
    fun onSuggestionSelected(
        suggestion: LocationSuggestion,
        addressTypeOverride: AddressType? = null,
        originTypeIn: Boolean = false,
        destinationTypeIn: Boolean = false,
    ): Job {
        return viewModelScope.launch {
            val addressType = addressTypeOverride ?: currentAddressType()
            val selectionOption = resolveSelectionOption(
                addressType,
                originTypeIn,
                destinationTypeIn,
                suggestion
            )
            saveSelectedAddress(
                addressType,
                suggestion,
                selectionOption
            )
            trackPoiSelection(addressType, suggestion)
            applySuggestionSelection(addressType, suggestion)
            updateSelectionState(addressType, suggestion)
        }
    }

    fun getDebouncedFocusedFieldFlow(): Flow<Boolean> = debouncedFocusedFieldFlow

    /**
     * A tap on a result row. A field whose query the rider edited counts as a search-screen
     * selection for that field.
     */
    fun selectSuggestionWithDefaults(
        suggestion: LocationSuggestion,
        pickupEdited: Boolean,
        destinationEdited: Boolean,
    ): Job = onSuggestionSelected(
        suggestion = suggestion,
        originTypeIn = pickupEdited,
        destinationTypeIn = destinationEdited,
    )

    /** Leaving the full-screen search: no field keeps the focus and a pending POI map flow ends. */
    fun resetState() {
        categoryPoiMapFlowActive.value = false
        focusedFieldFlowDataSource.setFocusedField(null)
    }

    /** Gives the focus to the current field (the focused one, else dropoff), or takes it from both. */
    fun emitFocus(state: Boolean) {
        focusedFieldFlowDataSource.setFocusedField(if (state) currentAddressType() else null)
    }

    // Both values are read from one snapshot before either update, so the second update does not
    // see the result of the first. The legacy swap runs after both updates have been launched.
    fun swapAddresses() {
        val current = addressSelectionState.value
        val origin = current.originSelected
        val destination = current.destinationSelected
        updateSelectionState(AddressType.PICKUP, destination)
        updateSelectionState(AddressType.DROPOFF, origin)

        legacySwapUseCase.swap()
    }

    companion object {
        /**
         * Shared by all instances and used by the reset, back-press and polygon-error paths.
         */
        private val logger = ViaLogger.getLogger(InteractionsViewModel::class.java)
    }
}
