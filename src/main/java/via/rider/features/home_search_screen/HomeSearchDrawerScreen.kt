/*
 * Builds the home search drawer: a header, a body of origin/destination fields with search
 * results, and two floating bottom sheets, all fed by Hilt view models. Before rendering,
 * MeasureHeightBeforeRender composes sample pieces off screen, turns their pixel sizes into a
 * sheet height capped near 60% of the screen, and reports it through onHeightCallback. It also
 * passes a DrawerConfiguration, holding the swipeable state it creates, to its content through
 * DrawerLocals. header, FloatingModal and Content read that swipeable state from DrawerLocals, so
 * it may be null. The one piece of screen state they share is modalVisible: the header's timing
 * callback sets it and FloatingModal clears it.
 */
package via.rider.features.home_search_screen

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberSwipeableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.DraggableDrawerDefaults
import com.pelvevan.design_system.atom.DraggableDrawerSettings
import com.pelvevan.design_system.atom.ExpandedType
import com.pelvevan.design_system.atom.SpacingTokens
import com.pelvevan.design_system.helpers.MeasureComposables
import hinwech.neumunster.R
import kotlin.math.min
import kotlinx.coroutines.launch
import via.rider.features.common.drawer.DrawerConfiguration
import via.rider.features.common.drawer.DrawerLocals
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.dialog.models.DialogModel2
import via.rider.features.home_search_screen.model.SearchResultsUiState
import via.rider.features.home_search_screen.ui.CategoriesListBottomSheet
import via.rider.features.home_search_screen.ui.OriginDestinationComponent
import via.rider.features.home_search_screen.ui.home_screen_chips.TimingIntentBottomSheet
import via.rider.features.home_search_screen.viewmodel.FocusedFieldViewModel
import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel
import via.rider.features.home_search_screen.viewmodel.SearchBookingChipsViewModel
import via.rider.features.home_search_screen.viewmodel.SuggestionsListViewModel
import via.rider.features.home_search_screen.viewmodel.UserConfigViewModel
import via.rider.features.subservices.SubServicesViewModel
import via.rider.infra.logging.ViaLogger
import via.rider.util.findFragmentActivity
import via.rider.infra.R as commonR

/**
 * initialState is the position the swipeable state in MeasureHeightBeforeRender starts at. It is
 * also where ContentSideEffects snaps the drawer once the body is first placed, unless the drawer
 * is full screen then.
 */
class HomeSearchDrawerScreen(
    private val initialState: ExpandedType = DEFAULT_INITIAL_TYPE
) : DrawerScreen.Base() {

    /**
     * Returns a composable lambda rather than composing directly. Because the swipeable state
     * comes from DrawerLocals and may be null, both derived expanded types are nullable and null
     * counts as "not full screen" in every comparison below.
     */
    override fun header(): @Composable () -> Unit = {
        val drawerConfiguration = DrawerLocals.current.swipeableState
        val targetExpandedType by remember {
            // targetValue changes as soon as a drag or animation heads toward a new anchor, before
            // the drawer settles there.
            derivedStateOf {
                drawerConfiguration?.targetValue
            }
        }
        val currentExpandedType by remember {
            derivedStateOf {
                // currentValue changes only once the drawer has settled, so the collapse check
                // below fires after the motion ends rather than at its start.
                drawerConfiguration?.currentValue
            }
        }
        val coroutineScope = rememberCoroutineScope()
        val focusManager = LocalFocusManager.current
        val context = LocalContext.current
        val interactionsViewModel = hiltViewModel<InteractionsViewModel>()
        val recentSuggestionsListViewModel =
            hiltViewModel<SuggestionsListViewModel>()

        val focusedFieldViewModel = hiltViewModel<FocusedFieldViewModel>()
        val userConfigViewModel = hiltViewModel<UserConfigViewModel>()
        val addressType by focusedFieldViewModel.addressType.collectAsState()

        val homeSearchChipsViewModel =
            hiltViewModel<SearchBookingChipsViewModel>()

        val searchUiState by homeSearchChipsViewModel.searchUiState.collectAsState()

        val latestExpandedType = remember { mutableStateOf(currentExpandedType) }
        LaunchedEffect(targetExpandedType) {
            // Runs on first composition and on every change of the target, including a null target
            // when no swipeable state is provided.
            homeSearchChipsViewModel.resetValues(targetExpandedType)
        }

        LaunchedEffect(currentExpandedType) {
            // latestExpandedType still holds the previously settled value here. Example:
            // FullScreen then Collapsed triggers onCollapsedFromFullScreen; Collapsed then
            // FullScreen does not. On first composition both values are the same, so nothing
            // fires.
            if (isCollapsingFromFullScreen(latestExpandedType.value, currentExpandedType)) {
                userConfigViewModel.onCollapsedFromFullScreen()
            }
            // Must be updated after the check; updating first would compare the current value with
            // itself and never detect a collapse.
            latestExpandedType.value = currentExpandedType
        }
        HomeSearchDrawerHeaderAnimatedContent(
            type = targetExpandedType,
            state = drawerConfiguration,
            coroutineScope = coroutineScope,
            focusManager = focusManager,
            context = context,
            addressType = addressType,
            searchUiState = searchUiState,
            interactionsViewModel = interactionsViewModel,
            suggestionsViewModel = recentSuggestionsListViewModel,
            focusViewModel = focusedFieldViewModel,
            searchChipsViewModel = homeSearchChipsViewModel,
            onShowTimingSheet = {
                modalVisible = true
            },
            onBackPressedLog = {
                logger.info("onBackPressed; snap to collapsed")
            }
        )
    }

    /**
     * Compose state held on the screen instance rather than in a composition, so a write in the
     * header's callback recomposes FloatingModal.
     */
    private var modalVisible by mutableStateOf(false)

    /**
     * Measures off screen before anything is shown. Example: density 2, sticky header 100px,
     * content 300px, one result row 200px in a Loaded state with 5 items (weight 2.5, so 500px)
     * gives 450dp plus SpacingTokens.dp plus categoriesHeight as the full layout height, before
     * the 60% cap.
     */
    @Composable
    override fun MeasureHeightBeforeRender(
        onHeightCallback: (height: Int) -> Unit,
        content: @Composable () -> Unit
    ) {
        // The swipeable state created here is the one handed to content through DrawerLocals; it
        // starts at initialState.
        val drawerConfiguration = rememberSwipeableState(initialState)
        val isFullScreen by remember(drawerConfiguration) {
            derivedStateOf {
                drawerConfiguration.currentValue == ExpandedType.FullScreen
            }
        }

        // Screen height in dp, used only for the 60% cap below.
        val screenHeight = LocalConfiguration.current.screenHeightDp
            val recentSuggestionsListViewModel =
                hiltViewModel<SuggestionsListViewModel>()
            val focusedFieldViewModel = hiltViewModel<FocusedFieldViewModel>()
            val searchResultsUiState by recentSuggestionsListViewModel
                .searchResultsUiState.collectAsState(SearchResultsUiState.Loading)
            val suggestions by recentSuggestionsListViewModel
                .categoriesListUIState.collectAsState()

            // Decides the same filtering-list condition that Content uses, so the measured height
            // matches what Content lays out.
            val isDestinationFieldClicked = isDestinationFieldClicked(
                recentSuggestionsListViewModel.interactionsAddressType,
                recentSuggestionsListViewModel,
                focusedFieldViewModel
            )
            val isFilteringFocusedField =
                isFilteringFocusedField(
                    isFullScreen,
                    isDestinationFieldClicked,
                    suggestions.isNotEmpty()
                )
            // categoriesHeight is added separately to the content height and to the layout height
            // below, on top of what the measured content block reports.
            val categoriesHeight = categoriesListHeight(isFilteringFocusedField)

            val heightPercentage = 0.6f
            // Each key maps to a composable that MeasureComposables measures; the size map is read
            // back with the same keys, so a key renamed here must be renamed in the lookups too.
            val sizes =
                mapOf(
                    "sticky_header" to @Composable {
                        SearchStickyHeader()
                    },
                    contentKey to @Composable {
                        Column(modifier = Modifier.wrapContentHeight()) {
                            OriginDestinationComponent(
                                logger = logger
                            )
                            if (isFilteringFocusedField) {
                                FilteringWithCategoriesListComponent(suggestions)
                            }
                        }
                    },
                    searchResultKey to @Composable {
                        // Only one result row is measured; its height is scaled by
                        // getResultStateWeight to estimate the visible part of the result list.
                        SearchResultItemPlaceholder()
                    }
                )
            MeasureComposables(
                sizes = sizes
            ) { size ->
                val density = LocalDensity.current
                // Sizes are in pixels; a missing entry counts as 0. Dividing by density converts
                // pixels to dp.
                val sizeStickyItem = size["sticky_header"]?.height ?: 0
                val stickyHeaderHeight = (sizeStickyItem / density.density).dp

                val sizeContentItem = size[contentKey]?.height ?: 0
                val contentHeight =
                    ((sizeContentItem / density.density).dp + categoriesHeight)

                val sizeItem = size[searchResultKey]?.height ?: 0
                val result = searchResultsUiState
                // A null state adds no result height. Example: a 200px row in the Loading state
                // has weight 1.0, so 200px.
                val resultsHeight = if (result != null) {
                    (sizeItem * result.getResultStateWeight())
                } else {
                    0.0
                }

                val searchResultListHeight =
                    (resultsHeight / density.density).toFloat().dp

                // Sum in pixels; resultsHeight is a Double, so the total is a Double as well.
                val headerHeight = sizeStickyItem + sizeContentItem + resultsHeight
                val draggableDrawerHalfLayoutHeight =
                    (headerHeight / density.density).toFloat()
                        .dp +
                            SpacingTokens.dp +
                            categoriesHeight
                /**
                 * Height of the bottom sheet is the measured height, capped at 60% of the screen height.
                 */
                val currentBottomSheetHeight =
                    min(draggableDrawerHalfLayoutHeight.value, screenHeight * heightPercentage).dp + 16.dp

                // The callback receives pixels; toInt rounds toward zero.
                onHeightCallback(
                    with(density) {
                        currentBottomSheetHeight.toPx().toInt()
                    }
                )
                // The first branch applies only when the capped sheet is shorter than the full
                // layout. Example: layout 500dp, cap 480dp gives a 496dp sheet, which is under
                // 500, so the first branch. Layout 470dp gives 486dp, which is not under 470, so
                // the second branch.
                val draggableDrawerDimensions = DraggableDrawerSettings(
                    additionalVisibilityHeight =
                    when {
                        currentBottomSheetHeight < draggableDrawerHalfLayoutHeight -> {
                            currentBottomSheetHeight -
                                    stickyHeaderHeight -
                                    SpacingTokens.dp
                        }

                        else -> {
                            contentHeight +
                                    searchResultListHeight +
                                    SpacingTokens.dp
                        }
                    },
                )
                // Swiping and expanding are both turned off in this configuration; only the
                // swipeable state and the computed visibility height are handed on.
                val providedConfiguration = DrawerConfiguration(
                    isSwipeable = false,
                    draggableDrawerSettings = draggableDrawerDimensions,
                    swipeableState = drawerConfiguration,
                    isExpandable = false
                )
                // Provides the measured drawer configuration to the content.
                CompositionLocalProvider(DrawerLocals provides providedConfiguration) {
                    content()
                }
            }
    }

    /**
     * Gives how many result rows to reserve height for. Loading reserves 1 row and an error
     * reserves 2.
     */
    private fun SearchResultsUiState.getResultStateWeight(): Double =
        when (this) {
            is SearchResultsUiState.Loading -> {
                1.0
            }

            is SearchResultsUiState.Loaded -> {
                // Counts items across the four lists, with null lists counted as empty, plus one
                // when a user location exists.
                val itemsCount = listOf(
                    recommendedList,
                    favoriteList,
                    recentList,
                    suggestionsList
                )
                    .sumOf {
                        it.orEmpty().size
                    } + if (userLocation == null) 0 else 1
                // Counts of 0 to 2 are used as they are; 3 or more reserve 2.5 rows. Example: 1
                // recent item plus a user location gives 2.0; 2 recommended plus 1 favorite gives
                // 2.5. An empty result reserves no rows.
                if (itemsCount >= 0 && itemsCount < 3) {
                    itemsCount.toDouble()
                } else {
                    2.5
                }
            }

            is SearchResultsUiState.SearchResultsError -> {
                2.0
            }
        }

    /**
     * Hosts two independent sheets: the timing intent sheet, shown while modalVisible is true, and
     * the categories sheet, whose visibility comes from the suggestions view model's flow.
     */
    @Composable
    override fun FloatingModal() {
        if (modalVisible) {
            // Read only while the modal is shown; a null state gives a null target, and the effect
            // below then closes the modal at once.
            val drawerConfiguration = DrawerLocals.current.swipeableState
            val targetExpandedType by remember {
                derivedStateOf {
                    drawerConfiguration?.targetValue
                }
            }
            val homeSearchChipsViewModel = hiltViewModel<SearchBookingChipsViewModel>()
            val searchUiState by homeSearchChipsViewModel.searchUiState.collectAsState()
            // Reruns whenever the target or the animate flag changes. Clearing modalVisible takes
            // this whole branch, and its effect, out of composition on the next recomposition.
            LaunchedEffect(
                targetExpandedType,
                searchUiState.shouldAnimateBookingChips,
            ) {
                if (
                    targetExpandedType != ExpandedType.FullScreen ||
                    !searchUiState.shouldAnimateBookingChips

                ) {
                    modalVisible = false
                    return@LaunchedEffect
                }
            }
            // The current highlight is passed as the preselected option.
            val bookingTimingHighlight = searchUiState.bookingTimingHighlight
            // Call the timing intent bottom sheet with the required callbacks
            TimingIntentBottomSheet(
                selectedTimingIntent = bookingTimingHighlight,
                onDismiss = {
                    homeSearchChipsViewModel.onDismissTimingIntentSheet()
                    modalVisible = false
                },
                onTimingIntentSelected = { bookingTimingIntent ->
                    homeSearchChipsViewModel.onOptionSelected(bookingTimingIntent)
                    modalVisible = false
                }
            )
        }

        // Shown regardless of modalVisible, so both sheets can be composed at the same time.
        val suggestionsListViewModel = hiltViewModel<SuggestionsListViewModel>()
        val categories by suggestionsListViewModel.allCategoriesUIState.collectAsState()
        val categoriesVisible by suggestionsListViewModel.categoriesVisible.collectAsState()
        if (categoriesVisible) {

            // Opening and closing are both driven by the view model: this composable only reflects
            // categoriesVisible and forwards clicks and dismissals to the view model.
            CategoriesListBottomSheet(
                categories = categories,
                onCategoryClick = { category ->
                    suggestionsListViewModel.onCategoryClick(category, false, true)
                },
                onDismiss = {
                    suggestionsListViewModel.onCategoryListDismiss()
                }
            )
        }

    }

    /**
     * Lays out the drawer body and starts its side effects and its back handling. Full-screen
     * state comes from the swipeable state in DrawerLocals.
     */
    @Composable
    override fun Content(
        onHeightCallback: (Int) -> Unit,
        onCoordinatesReady: (LayoutCoordinates) -> Unit,
        interactionSource: MutableInteractionSource
    ) {
        val recentSuggestionsListViewModel = hiltViewModel<SuggestionsListViewModel>()
        val interactionsViewModel = hiltViewModel<InteractionsViewModel>()

        val focusedFieldViewModel = hiltViewModel<FocusedFieldViewModel>()

        val context = LocalContext.current

        val drawerConfiguration = DrawerLocals.current.swipeableState
        // Keyed on the state object, so a different swipeable state rebuilds the derivation. The
        // log runs each time the derived value is recalculated.
        val isFullScreen by remember(drawerConfiguration) {
            derivedStateOf {
                logger.info("swipeableState: ${drawerConfiguration?.currentValue}")
                drawerConfiguration?.currentValue == ExpandedType.FullScreen
            }
        }

        // Read once per entry into composition. isFullScreenOnFirstOpen below is true only while
        // full screen and only if the home search was the drawer shown when this was read.
        val isHomeSearchDrawerShown = remember { interactionsViewModel.isHomeSearchDrawerShown() }
        val isFullScreenOnFirstOpen by remember {
            derivedStateOf {
                isFullScreen && isHomeSearchDrawerShown
            }
        }

        // Starts false and is set to true once the column is first placed. It gates the effects in
        // ContentSideEffects that must wait for the body to be laid out. Later placements write
        // the same value, which does not trigger recomposition.
        val isFilteringVisible = remember { mutableStateOf(false) }

        // Starts as Loading until the view model's flow emits.
        val searchResultsUiState by recentSuggestionsListViewModel
            .searchResultsUiState.collectAsState(SearchResultsUiState.Loading)
        val categories by recentSuggestionsListViewModel.categoriesListUIState.collectAsState()
        val selectedCategory by recentSuggestionsListViewModel.selectedCategory.collectAsState()
        // Same filtering decision as in MeasureHeightBeforeRender, but based on the categories
        // list collected here.
        val isDestinationFieldClicked = isDestinationFieldClicked(
            recentSuggestionsListViewModel.interactionsAddressType,
            recentSuggestionsListViewModel,
            focusedFieldViewModel
        )
        val isFilteringFocusedField =
            isFilteringFocusedField(
                isFullScreen,
                isDestinationFieldClicked,
                categories.isNotEmpty()
            )
        val categoriesHeight = categoriesListHeight(isFilteringFocusedField)
        val subServicesViewModel = viewModel<SubServicesViewModel>()
        val effectsInteractionsViewModel = hiltViewModel<InteractionsViewModel>()

        // Receives both InteractionsViewModel references; the one fetched first is used for the
        // origin reset that runs once.
        ContentSideEffects(
            isFilteringVisible = isFilteringVisible.value,
            subServicesViewModel = subServicesViewModel,
            interactionsViewModel = effectsInteractionsViewModel,
            initialInteractionsViewModel = interactionsViewModel,
            interactionSource = interactionSource,
            swipeableState = drawerConfiguration,
            focusedFieldViewModel = focusedFieldViewModel,
            isFullScreen = isFullScreen
        )
        // Gets the current full-screen flag on every recomposition, so the back action matches the
        // drawer's latest settled position.
        LocalBackHandler(
            swipeableState = drawerConfiguration,
            isFullScreen = isFullScreen,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned {
                    // Runs on every layout pass; only the first one changes the state.
                    isFilteringVisible.value = true
                },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OriginDestinationComponent(
                logger = logger,
                modifier = Modifier.padding(
                    horizontal = AppTheme.spacing.horizontal
                )
            )

            // Same condition that the measured height used, so the filtering list appears only
            // when its height has been reserved.
            if (isFilteringFocusedField) {
                FilteringWithCategoriesListComponent(
                    categories = categories,
                    selectedCategory = selectedCategory,
                    onItemClick = { category ->
                        recentSuggestionsListViewModel.onCategoryClick(
                            category = category
                        )
                    },
                    onDismissRequest = {
                        recentSuggestionsListViewModel.onFilteringListDismiss()
                    }
                )
            }

            // Arguments are positional, so their order must match the SearchResultsContent
            // parameter list.
            SearchResultsContent(
                Modifier
                    .padding(
                        horizontal = AppTheme.spacing.horizontal
                    ),
                searchResultsUiState,
                isFullScreen,
                categoriesHeight,
                categoryForChips(selectedCategory, isFilteringFocusedField),
                isFullScreenOnFirstOpen,
                context,
                interactionsViewModel,
                recentSuggestionsListViewModel,
                focusedFieldViewModel
            )

        }
    }

    /**
     * Starts the body's coroutines: sub-service observation and the one-time origin reset and snap
     * (both only after the body has been placed), drag collection, and an origin reset on each
     * full-screen change.
     */
    @Composable
    private fun ContentSideEffects(
        isFilteringVisible: Boolean,
        subServicesViewModel: SubServicesViewModel,
        interactionsViewModel: InteractionsViewModel,
        initialInteractionsViewModel: InteractionsViewModel,
        interactionSource: MutableInteractionSource,
        swipeableState: SwipeableState<ExpandedType>?,
        focusedFieldViewModel: FocusedFieldViewModel,
        isFullScreen: Boolean
    ) {
        // The flag is only ever set to true in Content, so once this effect starts it runs for as
        // long as the body stays composed.
        if (isFilteringVisible) {
            LaunchedEffect(isFilteringVisible) {
                observeSelectedSubServiceEffect(interactionsViewModel, subServicesViewModel)
            }
        }
        // collectInteractions suspends while collecting, so this effect runs until it leaves
        // composition or a new interactionSource restarts it.
        LaunchedEffect(interactionSource) {
            collectInteractions(
                interactionSource,
                swipeableState,
                focusedFieldViewModel
            )
        }
        // Runs on first composition and on every change of isFullScreen, whether entering or
        // leaving full screen.
        LaunchedEffect(isFullScreen) {
            interactionsViewModel.resetLocationOnOrigin()
        }
        if (isFilteringVisible) {
            // This runs once, when isFilteringVisible first becomes true. isFullScreen is read at
            // that moment, and the drawer snaps to initialState only if it is not full screen
            // then. A pickup chosen while the drawer was away (a stop confirmed on its sheet) is
            // kept.
            LaunchedEffect(Unit) {
                if (!initialInteractionsViewModel.hasOriginSelection()) {
                    initialInteractionsViewModel.resetOriginToInitialLocation()
                }
                if (!isFullScreen) {
                    // snapTo jumps without animation; with no swipeable state nothing moves.
                    swipeableState?.snapTo(initialState)
                }
            }
        }
    }

    /**
     * Intercepts system back while composed. When full screen, it collapses the drawer with
     * animation; otherwise it queues the exit confirmation dialog.
     */
    @Composable
    private fun LocalBackHandler(
        swipeableState: SwipeableState<ExpandedType>?,
        isFullScreen: Boolean
    ) {
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        val interactionsViewModel = hiltViewModel<InteractionsViewModel>()
        val recentSuggestionsListViewModel = hiltViewModel<SuggestionsListViewModel>()
        BackHandler {
            if (isFullScreen) {
                coroutineScope.launch {
                    // animateTo suspends until the animation finishes, so onBackPressed and the
                    // focus reset run after the collapse.
                    swipeableState?.animateTo(
                        ExpandedType.Collapsed
                    )

                    recentSuggestionsListViewModel.onBackPressed()

                    interactionsViewModel.emitFocus(
                        state = false
                    )
                }
            } else {
                showExitDialog(DialogManagerProvider.dialogManagerFor(context), context)
            }
        }
    }

    /**
     * Collects until the calling effect is cancelled. Only drag starts are handled; every other
     * interaction is ignored.
     */
    private suspend fun collectInteractions(
        interactionSource: MutableInteractionSource,
        swipeableState: SwipeableState<ExpandedType>?,
        focusedFieldViewModel: FocusedFieldViewModel,
    ) {
        interactionSource.interactions.collect { interaction ->
            when (interaction) {
                is DragInteraction.Start -> {
                    // targetValue is checked, not currentValue, so a drag that starts while the
                    // drawer is still animating toward full screen also sends it back to
                    // Collapsed.
                    val targetValue = swipeableState?.targetValue

                    if (targetValue == ExpandedType.FullScreen) {
                        swipeableState?.animateTo(ExpandedType.Collapsed)
                    }
                    // Called on every drag start, whatever the drawer's position and whether or
                    // not it was collapsed above.
                    focusedFieldViewModel.changeFocusValue()

                }
            }
        }
    }

    /**
     * These keys name the measured slots in MeasureHeightBeforeRender. They are initialized when
     * the screen is constructed, before any composition reads them.
     */
    private val contentKey = "content"
    private val searchResultKey = "searchResultItemKey"

    /**
     * Queues rather than shows the dialog, leaving display order to the DialogManager. Yes
     * finishes the hosting fragment activity when one is found; No and dismissal do nothing, and
     * the dialog can be cancelled.
     */
    private fun showExitDialog(dialogManager: DialogManager, context: Context) {
        val dialog = DialogModel2(
            dialogTag = "exit_app_dialog",
            isNotCancelable = false,
            message = context.getString(R.string.wish_to_exit),
            primaryButtonText = context.getString(commonR.string.yes),
            secondaryButtonText = context.getString(commonR.string.no),
            primaryButtonClick = {
                context.findFragmentActivity()?.finish()
            },
            secondaryButtonClick = {},
            onDismissed = {}
        )
        dialogManager.enqueueDialog(dialog)
    }

    /**
     * True only on a change away from FullScreen. A null previous state gives false; FullScreen
     * followed by null gives true.
     */
    private fun isCollapsingFromFullScreen(
        previousState: ExpandedType?,
        currentState: ExpandedType?
    ) = previousState == ExpandedType.FullScreen &&
            currentState != ExpandedType.FullScreen

    /**
     * Shared by the header's back-press log and both OriginDestinationComponent calls.
     */
    private val logger = ViaLogger.getLogger(HomeSearchDrawerScreen::class.java)

    companion object {
        // Used when the screen is constructed without an initial state.
        private val DEFAULT_INITIAL_TYPE = ExpandedType.Collapsed
    }

}
