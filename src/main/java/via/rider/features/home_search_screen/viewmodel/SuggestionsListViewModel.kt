/*
 * Builds the suggestion lists shown under the pickup and dropoff fields, with one pipeline per
 * field. Each pipeline takes that field's debounced query, combines it with the origin of the
 * selected suggestion, the selected category and the focused field, and fetches address, recent,
 * favorite, current-location and POI suggestions. The result goes into that field's output flow,
 * and a favorites update re-runs the same pipeline. The exposed results stream switches between
 * the two outputs by focused field, and a null focus reads the dropoff output. Choosing a category
 * sets one pagination state shared by both fields; later category pages are appended to the
 * focused field's output.
 */
package via.rider.features.home_search_screen.viewmodel

import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Named
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.analytics.logAnalytics
import via.rider.features.home_search_screen.extension.isWithinRadius
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.home_search_screen.model.SearchResultsUiState
import via.rider.features.home_search_screen.repo.HomeScreenFavoritesRepository
import via.rider.features.home_search_screen.usecase.data_sources.DrawerExpansionStateDataSource
import via.rider.features.home_search_screen.usecase.data_sources.FocusedFieldFlowDataSource
import via.rider.features.home_search_screen.usecase.data_sources.QueryDataSource
import via.rider.features.home_search_screen.usecase.data_sources.RideCappingDataSource
import via.rider.features.home_search_screen.usecase.data_sources.SelectedSuggestionFlowDataSource
import via.rider.features.poi.analytics.PoiCategoryClickAnalyticsLog
import via.rider.features.poi.model.POISearchModel
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.location.toViaLatLng
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.model.AddressType
import via.rider.repository.PredefinedSuggestedPoisRepository
import via.rider.util.ViaLocationProvider
import via.rider.viewmodel.PagedResult

/**
 * Collects search suggestions for the pickup and dropoff fields of the home search screen
 * and holds the POI category selection and its pagination.
 */
@Suppress("LongParameterList")
@HiltViewModel
class SuggestionsListViewModel @Inject constructor(
    application: ViaRiderApplication,
    private val predefinedSuggestedPoisRepository: PredefinedSuggestedPoisRepository,
    private val homeScreenFavoritesRepository: HomeScreenFavoritesRepository,
    private val locationProvider: ViaLocationProvider,
    private val useCases: SuggestionsListViewModelUseCases,
    private val selectedSuggestionFlowDataSource: SelectedSuggestionFlowDataSource,
    @Named("origin_query") private val originQueryDataSource: QueryDataSource,
    @Named("destination_query") private val destinationQueryDataSource: QueryDataSource,
    focusedFieldFlowDataSource: FocusedFieldFlowDataSource,
    rideResetFlowDataSource: RideCappingDataSource,
    private val drawerExpansionStateDataSource: DrawerExpansionStateDataSource,
) : AndroidViewModel(application) {
    companion object {
        /** The type id of the chip that opens the sheet of all categories. */
        const val MORE_CATEGORY_TYPE_ID = "more"
    }

    /**
     * Set to true after a first-page POI fetch has stored predefined POIs; nothing here sets it
     * back to false.
     */
    private var predefinedPoisLoaded = false

    private val logger = ViaLogger.getLogger(SuggestionsListViewModel::class.java)
    /**
     * One pagination state shared by both fields. Every fetch replaces it through
     * applyCategoryPagination, loadNextCategoryPage and the page fetch advance it, and
     * resetSelection and clearQueries replace it with a fresh instance.
     */
    private var paginationState = CategoryPoiPaginationState()
    private val focusedFieldFlow: StateFlow<AddressType?> = focusedFieldFlowDataSource.focusedFieldFlow
    /**
     * Null until this field's first fetch finishes; observeSuggestions filters nulls, so the list
     * shows nothing for a field until then.
     */
    private val pickupOutputFlow = MutableStateFlow<SearchResultsUiState?>(null)
    private val dropoffOutputFlow = MutableStateFlow<SearchResultsUiState?>(null)
    /**
     * Seeds both category lists until observeCategories emits its first value.
     */
    private val initialCategories = useCases.getLocationCategoryChipsUseCase.getDefaultCategories()
    /**
     * Unlike allCategoriesFlow, this list can be reordered by selectCategory when
     * persistInRowIfHidden is set.
     */
    internal val visibleCategoriesFlow = MutableStateFlow(initialCategories)
    internal val allCategoriesFlow = MutableStateFlow(initialCategories)
    internal val selectedCategoryFlow = MutableStateFlow<CategoryChipUiModel?>(null)
    private val loadingFlow = MutableStateFlow(false)
    /**
     * Read once at construction, so a later change of the accessibility setting does not change
     * the debounce or the extra delay for this view model.
     */
    private val useLongDebounce = useCases.isAccessibilityEnabledUseCase.isAccessibilityActive
    /**
     * Read once at construction as well; categoriesListUIState and isPoiEnabledState both use this
     * snapshot.
     */
    private val isPoiEnabled = useCases.isLocationCategoriesEnabledUseCase.isLocationCategoriesEnabled()

    /**
     * All five jobs run in viewModelScope, so they end when the view model is cleared.
     */
    private var resetJob: Job? = null
    private var pickupJob: Job? = null
    private var dropoffJob: Job? = null
    private var pickupPoiJob: Job? = null
    private var dropoffPoiJob: Job? = null

    init {
        resetJob =
            viewModelScope.launch {
                // Each reset sets both queries to "". An empty query has a 0 ms debounce, so both
                // pipelines refetch at once.
                rideResetFlowDataSource.rideResetFlow.collect {
                    clearQueries()
                }
            }
        pickupJob =
            viewModelScope.launch {
                // collectQueries suspends for as long as the query flow is collected, so each
                // pipeline needs its own launch.
                collectQueries(
                    queryFlow = getOriginQueryFlow(),
                    outputFlow = pickupOutputFlow,
                    addressType = AddressType.PICKUP,
                )
            }
        dropoffJob =
            viewModelScope.launch {
                collectQueries(
                    queryFlow = getDestinationQueryFlow(),
                    outputFlow = dropoffOutputFlow,
                    addressType = AddressType.DROPOFF,
                )
            }
        // Refetches pickup suggestions whenever favorites change, using the current origin query.
        pickupPoiJob =
            viewModelScope.launch {
                // The query argument is read only once, at launch. For PICKUP and DROPOFF the
                // pipeline ignores it and reads the field's live query whenever a favorites event
                // arrives.
                fetchSuggestionAndCollect(
                    flow = homeScreenFavoritesRepository.favoriteAddedFlow,
                    outputFlow = pickupOutputFlow,
                    addressType = AddressType.PICKUP,
                    query = getOriginQueryFlow().value,
                )
            }
        dropoffPoiJob =
            viewModelScope.launch {
                fetchSuggestionAndCollect(
                    flow = homeScreenFavoritesRepository.favoriteAddedFlow,
                    outputFlow = dropoffOutputFlow,
                    addressType = AddressType.DROPOFF,
                    query = getDestinationQueryFlow().value,
                )
            }
        viewModelScope.launch {
            // Each emission overwrites both lists, which drops any reordering that selectCategory
            // made to the visible row.
            useCases.getLocationCategoryChipsUseCase.observeCategories().collect { categories ->
                visibleCategoriesFlow.value = categories
                allCategoriesFlow.value = categories
            }
        }
    }

    /**
     * The getters below and the properties that follow them expose the same underlying flows under
     * two sets of names.
     */
    fun getOriginQuerySource(): QueryDataSource = originQueryDataSource

    fun getDestinationQuerySource(): QueryDataSource = destinationQueryDataSource

    fun getOriginQueryFlow(): StateFlow<String> = originQueryDataSource.queryFlow

    fun getDestinationQueryFlow(): StateFlow<String> = destinationQueryDataSource.queryFlow

    fun getAllCategoriesState(): StateFlow<List<CategoryChipUiModel>> = allCategoriesFlow

    fun getVisibleCategories(): StateFlow<List<CategoryChipUiModel>> = visibleCategoriesFlow

    fun getSelectedCategoryFlow(): StateFlow<CategoryChipUiModel?> = selectedCategoryFlow

    fun getLoadingFlow(): StateFlow<Boolean> = loadingFlow

    fun isPoiEnabledState(): Boolean = isPoiEnabled

    val originQuery: StateFlow<String> get() = getOriginQueryFlow()

    val destinationQuery: StateFlow<String> get() = getDestinationQueryFlow()

    /** The suggestions of the focused field, as the search results list shows them. */
    /** One stream for the view model's life, so a recomposition keeps collecting it rather than starting over. */
    val searchResultsUiState: Flow<SearchResultsUiState> by lazy { observeSuggestions() }

    /** The category chips in the row above the results; none while POIs are off. */
    val categoriesListUIState: StateFlow<List<CategoryChipUiModel>>
        get() = if (isPoiEnabled) visibleCategoriesFlow else MutableStateFlow(emptyList())

    /** Every category, for the "all categories" sheet. */
    val allCategoriesUIState: StateFlow<List<CategoryChipUiModel>> get() = allCategoriesFlow

    val selectedCategory: StateFlow<CategoryChipUiModel?> get() = selectedCategoryFlow

    private val categoriesVisibleFlow = MutableStateFlow(false)

    /** Whether the "all categories" sheet is open. */
    val categoriesVisible: StateFlow<Boolean> get() = categoriesVisibleFlow

    /** The field whose results are shown: the focused one, null when neither is focused. */
    val interactionsAddressType: StateFlow<AddressType?> get() = focusedFieldFlow

    /**
     * A tap on a category chip or a row of the categories sheet. The "more" chip opens the sheet;
     * any other category is selected (see [selectCategory]) and closes the sheet.
     */
    fun onCategoryClick(
        category: CategoryChipUiModel,
        allowDeselect: Boolean = true,
        persistInRowIfHidden: Boolean = false,
    ) {
        // Tapping "more" only opens the sheet; the selection stays unchanged.
        if (category.typeId == MORE_CATEGORY_TYPE_ID) {
            categoriesVisibleFlow.value = true
            return
        }
        selectCategory(category, allowDeselect, persistInRowIfHidden)
        // The sheet closes after any real selection, including one that deselects.
        categoriesVisibleFlow.value = false
    }

    fun onCategoryListDismiss() {
        categoriesVisibleFlow.value = false
    }

    /** The category filter was closed: results go back to the unfiltered search. */
    fun onFilteringListDismiss() {
        resetSelection()
    }

    /** Leaving the full-screen search drops the category filter and closes the sheet. */
    fun onBackPressed() {
        // Closing the sheet is written to its flow before the selection is cleared.
        categoriesVisibleFlow.value = false
        resetSelection()
    }

    /**
     * Returns false when no field is focused, which makes loadNextCategoryPage stop early.
     */
    private fun isFocusedQueryBlank(): Boolean {
        if (focusedFieldFlow.value.isPickup()) {
            return getOriginQueryFlow().value.isBlank()
        }
        if (focusedFieldFlow.value.isDropoff()) {
            return getDestinationQueryFlow().value.isBlank()
        }
        return false
    }

    /**
     * Null when no field is focused, so there is no output for a page to be appended to.
     */
    private fun getActiveOutputFlow(): MutableStateFlow<SearchResultsUiState?>? {
        if (focusedFieldFlow.value.isPickup()) {
            return pickupOutputFlow
        }
        if (focusedFieldFlow.value.isDropoff()) {
            return dropoffOutputFlow
        }
        return null
    }

    /** Observes the combined suggestions stream for the currently focused field. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeSuggestions(): Flow<SearchResultsUiState> =
        focusedFieldFlow.flatMapLatest { type ->
            if (type == AddressType.PICKUP) pickupOutputFlow else dropoffOutputFlow
        }.filterNotNull()

    /**
     * Both values are read before either is set; setting the origin first would otherwise make
     * both fields hold the destination. Each setQuery then triggers that field's pipeline.
     */
    fun swapQueries(): Job =
        viewModelScope.launch {
            val tempOrigin = getOriginQueryFlow().value
            val tempDest = getDestinationQueryFlow().value
            getOriginQuerySource().setQuery(tempDest)
            getDestinationQuerySource().setQuery(tempOrigin)
        }

    /**
     * Updates the appropriate query field (origin or destination) with the provided [query]
     * based on the [addressType] target.
     */
    fun onQueryChanged(
        query: String,
        addressType: AddressType,
    ): Job =
        viewModelScope.launch {
            // Address types other than PICKUP and DROPOFF are ignored, and the coroutine then does
            // nothing.
            if (addressType == AddressType.PICKUP) {
                originQueryDataSource.setQuery(query)
            } else if (addressType == AddressType.DROPOFF) {
                destinationQueryDataSource.setQuery(query)
            }
        }

    fun showLoading() {
        loadingFlow.value = true
    }

    fun hideLoading() {
        loadingFlow.value = false
    }

    fun selectCategory(
        category: CategoryChipUiModel,
        allowDeselect: Boolean = true,
        persistInRowIfHidden: Boolean = false,
    ) {
        // The analytics event is logged on every call, including a tap that deselects.
        logAnalytics(PoiCategoryClickAnalyticsLog(category.name))
        val currentlySelected = selectedCategoryFlow.value
        // If "cafe" is selected and "cafe" is tapped again, the selection becomes null when
        // allowDeselect is true and stays "cafe" when it is false. Type ids are compared, not
        // whole objects.
        val newSelection =
            if (allowDeselect && currentlySelected?.typeId == category.typeId) {
                null
            } else {
                category
            }
        selectedCategoryFlow.value = newSelection

        // The tapped category is moved to the front even when the tap has just deselected it.
        if (persistInRowIfHidden) {
            val updatedVisible =
                updateCategoryRow(
                    visibleCategories = visibleCategoriesFlow.value,
                    selectedCategory = category,
                )
            visibleCategoriesFlow.value = updatedVisible
        }
    }

    fun resetSelection() {
        // Because selectedCategoryFlow feeds both pipelines, clearing it makes them fetch again
        // without a category filter.
        selectedCategoryFlow.value = null
        paginationState = CategoryPoiPaginationState()
    }

    private fun clearQueries() {
        // Clearing both queries also makes both pipelines fetch again once the empty strings pass
        // the 0 ms debounce.
        originQueryDataSource.setQuery("")
        destinationQueryDataSource.setQuery("")
        selectedCategoryFlow.value = null
        loadingFlow.value = false
        paginationState = CategoryPoiPaginationState()
    }

    @Suppress("NestedBlockDepth")
    fun loadNextCategoryPage() {
        // Each guard stops the request: no selection, no more pages, pagination kept for a
        // different category, or a non-blank or unfocused query. For example, with page 1 of 3
        // loaded for the selected "cafe" and an empty focused query, the request goes on.
        val selected = selectedCategoryFlow.value ?: return
        val currentState = paginationState
        if (!currentState.hasMorePages ||
            currentState.categoryTypeId != selected.typeId ||
            !isFocusedQueryBlank()
        ) {
            return
        }
        // No focused output, or an output that is not Loaded (still Loading or an error), means
        // there is nothing to append to.
        val activeOutput = getActiveOutputFlow() ?: return
        val loadedState = activeOutput.value as? SearchResultsUiState.Loaded ?: return
        // The property is marked as loading before the coroutine starts. The unmarked currentState
        // is what gets passed on, and its nextPage and userLocation drive the request.
        paginationState = currentState.startLoadingNextPage()

        viewModelScope.launch {
            fetchAndAppendNextCategoryPage(activeOutput, selected, loadedState, currentState)
        }
    }

    /**
     * With no selected category the row stays unchanged.
     */
    private fun updateCategoryRow(
        visibleCategories: List<CategoryChipUiModel>,
        selectedCategory: CategoryChipUiModel?,
    ): List<CategoryChipUiModel> =
        selectedCategory?.let { useCases.promoteCategoryToFrontUseCase.moveSelectedCategoryToFront(visibleCategories, it) }
            ?: visibleCategories

    /**
     * The use case decides, from the focused field and the pipeline's own address type, whether
     * the selected category applies to this pipeline.
     */
    private fun resolveCategoryFilter(
        selectedCategory: CategoryChipUiModel?,
        currentFocusedField: AddressType?,
        addressType: AddressType,
    ): CategoryChipUiModel? =
        useCases.getSelectedCategoryForFocusedFieldUseCase.filterCategory(selectedCategory, currentFocusedField, addressType)

    private fun buildLoadedState(
        isCategoryMode: Boolean,
        favoriteList: List<LocationSuggestion>,
        recentList: List<LocationSuggestion>,
        poiSuggestions: List<LocationSuggestion>,
        addressSuggestions: List<LocationSuggestion>,
        userLocation: LocationSuggestion?,
        categoryIconRes: Int?,
    ): SearchResultsUiState.Loaded =
        useCases.loadedSearchResultStateMapper.buildState(
            isCategoryMode,
            favoriteList,
            recentList,
            poiSuggestions,
            addressSuggestions,
            userLocation,
            categoryIconRes,
        )

    /** Starts pagination for the selected category, or resets it when no category is selected. */
    private fun applyCategoryPagination(
        result: SearchResultsUiState.Loaded,
        categoryFilter: CategoryChipUiModel?,
        pagedPoiResult: PagedResult<List<POISearchModel>>?,
        userLocation: ViaLatLng?,
    ): SearchResultsUiState.Loaded {
        // Both fields' pipelines call this after each fetch, so the shared pagination state is set
        // by whichever fetch finishes last. When no paged result exists, page and totalPages
        // default to 0.
        val newState =
            if (categoryFilter != null) {
                paginationState.forCategory(
                    categoryFilter,
                    categoryFilter.iconKey?.toCategoryIconRes(),
                    pagedPoiResult?.page ?: 0,
                    pagedPoiResult?.totalPages ?: 0,
                    userLocation,
                )
            } else {
                CategoryPoiPaginationState()
            }
        paginationState = newState
        // Without a category the loaded state is returned as built, with no paging flags added.
        return if (categoryFilter != null) {
            result.copy(
                canLoadNextPage = newState.hasMorePages,
                isResultsCountApproximate = hasMultiplePages(pagedPoiResult?.totalPages),
            )
        } else {
            result
        }
    }

    /**
     * Returns the debounce duration [ms] for the given query.
     * - `0` for an empty query (immediate UI update)
     * - `1000` when the long debounce is enabled
     * - `400` otherwise
     */
    private fun isFastDebounce(query: String): Long =
        if (query.isNotEmpty()) {
            // With long debounce, a non-empty query waits 1000 ms here and then another 1000 ms
            // inside the pipeline before fetching, about 2000 ms in total. Clearing the field
            // passes through at once.
            if (useLongDebounce) 1000L else 400L
        } else {
            0L
        }

    @OptIn(FlowPreview::class)
    private suspend fun collectQueries(
        queryFlow: Flow<String>,
        outputFlow: MutableStateFlow<SearchResultsUiState?>,
        addressType: AddressType,
    ) = fetchSuggestionAndCollect(
        flow = queryFlow.debounce { isFastDebounce(it) },
        outputFlow = outputFlow,
        addressType = addressType,
    )

    @OptIn(ExperimentalCoroutinesApi::class)
    private suspend fun fetchSuggestionAndCollect(
        flow: Flow<Any>,
        outputFlow: MutableStateFlow<SearchResultsUiState?>,
        addressType: AddressType,
        query: String = "",
    ) {
        // The focused field is used only to resolve the filter and is not kept in the triple. A
        // focus change therefore refetches only when the resolved filter changes, because
        // distinctUntilChanged drops equal triples.
        combine(
            flow,
            selectedSuggestionFlowDataSource.selectedSuggestionFlow.map { it?.originLatLngFor(addressType) },
            selectedCategoryFlow,
            focusedFieldFlow,
        ) { value, originLatLng, selectedCategory, focusedField ->
            Triple(value, originLatLng, resolveCategoryFilter(selectedCategory, focusedField, addressType))
        }.distinctUntilChanged()
            .mapLatest { (value, originLatLng, categoryFilter) ->
                if (focusedFieldFlow.value != null) {
                    // Loading is shown whenever any field is focused, not only this pipeline's
                    // field.
                    outputFlow.emit(SearchResultsUiState.Loading)
                    if (useLongDebounce) {
                        delay(1000L)
                    }
                }
                // Only the query flow emits Strings. Any other value, such as a favorites update,
                // falls back to the current query of the field, or to [query] for other types.
                val currentQuery =
                    value as? String
                        ?: when (addressType) {
                            AddressType.PICKUP -> getOriginQueryFlow().value
                            AddressType.DROPOFF -> getDestinationQueryFlow().value
                            else -> query
                        }
                // The category filter only applies while the query is blank
                val appliedCategory =
                    if (categoryFilter != null && currentQuery.isBlank()) categoryFilter else null
                // The returned state becomes the field's output in collect below.
                fetchAddressSuggestions(currentQuery, addressType, originLatLng, appliedCategory)
            }.collect { outputFlow.value = it }
    }

    private suspend fun fetchAddressSuggestions(
        query: String,
        addressType: AddressType,
        originSelectedLatLng: LatLng?,
        categoryFilter: CategoryChipUiModel?,
    ): SearchResultsUiState? {
        // True only for a dropoff search after an origin has been selected. Recent and favorite
        // searches then center on that origin instead of the user location.
        val isDropoffWithOrigin = originSelectedLatLng != null && addressType == AddressType.DROPOFF
        val userLocation = locationProvider.getLocation()?.toViaLatLng()
        // Started first so the Google request runs alongside the other lookups. A failure is
        // logged and becomes null, then an empty list, so it never fails the whole fetch.
        val googleResult =
            viewModelScope.async {
                runCatching {
                    useCases.googleSuggestionsUseCase.execute(query, addressType, userLocation)
                }.onFailure {
                    ExceptionHandlerWrapper.getInstance().logException(it)
                }.getOrNull()
            }
        return try {
            val currentLocationResult =
                viewModelScope.async {
                    useCases.getCurrentLocationSuggestionUseCase(userLocation, originSelectedLatLng?.toViaLatLng())
                }
            // Awaited at once, so the current-location lookup finishes before the recent and
            // favorite lookups begin.
            val currentLocation = currentLocationResult.await()
            val recentSuggestions =
                useCases.recentSuggestionsUseCase.searchSuggestions(
                    query,
                    isDropoffWithOrigin,
                    originSelectedLatLng ?: userLocation?.googleStyleLatLng,
                )
            // An unknown drawer state counts as collapsed.
            val isDrawerExpanded = drawerExpansionStateDataSource.isExpandedFlow.value ?: false
            val favoriteSuggestions =
                useCases.favoriteSuggestionsUseCase.execute(
                    query,
                    isDropoffWithOrigin,
                    originSelectedLatLng ?: userLocation?.googleStyleLatLng,
                    isDrawerExpanded,
                )
            // Started after the recent and favorite lookups. Its failures are caught inside the
            // call and give an empty page.
            val poiResult =
                viewModelScope.async {
                    fetchInitialPoiSuggestionsPage(query, userLocation, categoryFilter)
                }
            val googleSuggestions = googleResult.await().orEmpty()
            val poiPage = poiResult.await()
            // A dropoff search with a selected origin only offers the current location near that origin
            val currentLocationSuggestion =
                currentLocation?.takeUnless {
                    // A current location that is not within radius of the selected origin is
                    // dropped for a dropoff search; for any other search it is kept.
                    isDropoffWithOrigin && !it.latLng.isWithinRadius(originSelectedLatLng)
                }
            // Category mode follows the filter passed in, which the pipeline clears whenever the
            // query is not blank.
            val isCategoryMode = categoryFilter != null
            val favoriteList = favoriteSuggestions.map { LocationSuggestion(it) }
            val recentList = recentSuggestions.map { LocationSuggestion(it) }
            val poiList = poiPage.suggestions.map { LocationSuggestion(it) }
            val addressList = googleSuggestions.map { LocationSuggestion(it) }
            val categoryIconRes = categoryFilter?.iconKey?.toCategoryIconRes()
            val loadedState =
                applyCategoryPagination(
                    buildLoadedState(
                        isCategoryMode,
                        favoriteList,
                        recentList,
                        poiList,
                        addressList,
                        currentLocationSuggestion,
                        categoryIconRes,
                    ),
                    categoryFilter,
                    poiPage.pagedResult,
                    userLocation,
                )
            // A built state with no results becomes the NoResult error.
            if (loadedState.noResults) SearchResultsUiState.SearchResultsError.NoResult else loadedState
        } catch (e: CancellationException) {
            // Cancellation is passed on so the coroutine stops.
            throw e
        } catch (e: Exception) {
            ExceptionHandlerWrapper.getInstance().logException(e)
            // Any other failure is logged and then reported by connectivity: no connection gives
            // NoInternetConnection, and a working connection gives GeneralError.
            if (!ConnectivityUtils.isConnected(getApplication())) {
                SearchResultsUiState.SearchResultsError.NoInternetConnection
            } else {
                SearchResultsUiState.SearchResultsError.GeneralError
            }
        }
    }

    /**
     * The parameter paginationState shadows the property. The unqualified name means the snapshot
     * taken before loading started, and this.paginationState means the shared live state.
     */
    private suspend fun fetchAndAppendNextCategoryPage(
        outputFlow: MutableStateFlow<SearchResultsUiState?>,
        selectedCategory: CategoryChipUiModel,
        previousLoadedState: SearchResultsUiState.Loaded,
        paginationState: CategoryPoiPaginationState,
    ) {
        try {
            // Later pages use an empty query and the location saved with the pagination state, and
            // they never overwrite the predefined POIs.
            val pageResult =
                fetchPoiSuggestionsPage(
                    query = "",
                    userLocation = paginationState.userLocation,
                    categoryFilter = selectedCategory,
                    pageNumber = paginationState.nextPage,
                    updatePredefinedPois = false,
                )
            // A page of a category that is no longer selected is dropped.
            if (selectedCategoryFlow.value?.typeId != selectedCategory.typeId ||
                this.paginationState.categoryTypeId != selectedCategory.typeId
            ) {
                return
            }
            val newItems = pageResult.suggestions.map { LocationSuggestion(it) }
            val pagedResult = pageResult.pagedResult
            // If the result carries paging data, the page and total are taken from it; otherwise
            // loading stops and the page counters stay as they were.
            this.paginationState =
                if (pagedResult != null) {
                    paginationState.withPages(pagedResult.page, pagedResult.totalPages)
                } else {
                    paginationState.stopLoadingNextPage()
                }
            // The page is appended to the output's current Loaded value if it still is one.
            // Otherwise it falls back to the snapshot taken when the request began.
            val currentState = outputFlow.value as? SearchResultsUiState.Loaded ?: previousLoadedState
            outputFlow.emit(
                currentState.copy(
                    suggestionsList =
                        mergeSuggestions(currentState.suggestionsList, newItems, paginationState.categoryIconRes),
                    isLoadingNextPage = false,
                    canLoadNextPage = this.paginationState.hasMorePages,
                ),
            )
        } catch (e: CancellationException) {
            // Cancellation is passed on so the coroutine stops.
            throw e
        } catch (e: Exception) {
            ExceptionHandlerWrapper.getInstance().logException(e)
            // Failures keep the rows already shown and only clear the loading-next-page flag.
            onNextPageFailed(outputFlow, previousLoadedState, paginationState)
        }
    }

    private suspend fun onNextPageFailed(
        outputFlow: MutableStateFlow<SearchResultsUiState?>,
        previousLoadedState: SearchResultsUiState.Loaded,
        paginationState: CategoryPoiPaginationState,
    ) {
        // The flag is cleared on the pre-loading snapshot, so the page counters stay where they
        // were before the request.
        this.paginationState = paginationState.stopLoadingNextPage()
        val currentState = outputFlow.value as? SearchResultsUiState.Loaded ?: previousLoadedState
        outputFlow.emit(
            currentState.copy(
                isLoadingNextPage = false,
                canLoadNextPage = this.paginationState.hasMorePages,
            ),
        )
    }

    /**
     * Always requests page 0. On failure it logs a warning and returns a default
     * PoiSuggestionsPage, so the rest of the fetch still succeeds.
     */
    private suspend fun fetchInitialPoiSuggestionsPage(
        query: String,
        userLocation: ViaLatLng?,
        categoryFilter: CategoryChipUiModel?,
    ): PoiSuggestionsPage =
        runCatching {
            fetchPoiSuggestionsPage(
                query = query,
                userLocation = userLocation,
                categoryFilter = categoryFilter,
                pageNumber = 0,
                updatePredefinedPois = true,
            )
        }.getOrElse { throwable ->
            logger.warning("Failed to fetch initial POI suggestions page", throwable)
            PoiSuggestionsPage()
        }

    private suspend fun fetchPoiSuggestionsPage(
        query: String,
        userLocation: ViaLatLng?,
        categoryFilter: CategoryChipUiModel?,
        pageNumber: Int,
        updatePredefinedPois: Boolean,
    ): PoiSuggestionsPage {
        // Filled only by the callback below, so it stays null unless the use case calls that
        // callback before returning.
        var pagedResultRef: PagedResult<List<POISearchModel>>? = null
        val categoryId = categoryFilter?.typeId
        val poiData =
            useCases.poisSuggestionsUseCase.execute(
                query,
                userLocation,
                categoryId,
                pageNumber,
            ) { pagedResult: PagedResult<List<POISearchModel>>? ->
                pagedResultRef = pagedResult
                // Only first pages store predefined POIs. They are stored even when the paged
                // result is null, in which case an empty list is stored.
                if (updatePredefinedPois) {
                    val list = pagedResult?.result.orEmpty()
                    predefinedSuggestedPoisRepository.setPredefinedSuggestedPois(list)
                    predefinedPoisLoaded = true
                }
            }
        // A null result from the use case becomes an empty suggestion list.
        return PoiSuggestionsPage(suggestions = poiData.orEmpty(), pagedResult = pagedResultRef)
    }
}
