/*
 * Composable pieces of the home search drawer: a chips header, a search results area with an
 * optional set-on-map button, a category chips row, and a drawer header that cross-fades between
 * collapsed and full-screen layouts. Several helpers collect the focused field and the origin and
 * destination query flows from the view models, then decide whether the focused query is empty and
 * whether category chips should show. The header uses the caller's coroutine scope to move the
 * drawer's SwipeableState after updating view model state, so the state change comes before the
 * animation starts.
 */
@file:JvmName("HomeSearchDrawerScreenKt")

package via.rider.features.home_search_screen

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.GlassColors
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.ExpandedType
import com.pelvevan.design_system.glass
import hinwech.neumunster.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.TripAnalyticsEvent
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.features.home_search_screen.model.SearchResultsUiState
import via.rider.features.home_search_screen.ui.CategoryChipsScrollableView
import via.rider.features.home_search_screen.ui.SearchResultsList
import via.rider.features.home_search_screen.ui.SearchResultsSpacing
import via.rider.features.home_search_screen.ui.SearchScreenAppBar
import via.rider.features.home_search_screen.ui.SetOnMapButton
import via.rider.features.home_search_screen.ui.home_screen_chips.HomeScreenChipsContainer
import via.rider.features.home_search_screen.ui.home_screen_chips.HomeScreenChipsMode
import via.rider.features.home_search_screen.viewmodel.FocusedFieldViewModel
import via.rider.features.home_search_screen.viewmodel.HomeSearchChipsState
import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel
import via.rider.features.home_search_screen.viewmodel.SearchBookingChipsViewModel
import via.rider.features.home_search_screen.viewmodel.SuggestionsListViewModel
import via.rider.features.home_search_screen.viewmodel.isDestination
import via.rider.features.home_search_screen.viewmodel.isOrigin
import via.rider.infra.utils.KeyboardUtils
import via.rider.model.AddressType
import via.rider.model.AnalyticsEventType
import via.rider.util.findFragmentActivity

/**
 * Builds a router from the application context on every call and asks it to show home search in
 * FullScreen; the full-screen header's dismiss callback uses it.
 */
private fun expandDrawerFullScreen(context: Context) {
    DrawerRouterProvider
        .createRouter(context.applicationContext)
        .showHomeSearch(ExpandedType.FullScreen)
}

/**
 * Every parameter is optional, so the bare call in the Collapsed branch gets Home mode and no
 * state. The callbacks are renamed on the way through: onMapClick becomes onScheduleClick,
 * onAddressSelected becomes onScheduleSelected and onDismiss becomes onPassengersClick.
 */
@Composable
fun HomeSearchScreenCollapsedHeader(
    mode: HomeScreenChipsMode = HomeScreenChipsMode.Home,
    searchUiState: HomeSearchChipsState? = null,
    onMapClick: (() -> Unit)? = null,
    onAddressSelected: ((AddressType) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
) {
    HomeScreenChipsContainer(
        modifier = Modifier.padding(
            start = PlexTheme.tokens.spacingMedium,
            end = PlexTheme.tokens.spacingMedium,
            top = PlexTheme.tokens.spacingSmall,
            bottom = PlexTheme.tokens.spacingLarge
        ),
        mode = mode,
        state = searchUiState,
        onScheduleClick = onMapClick,
        onScheduleSelected = onAddressSelected,
        onPassengersClick = onDismiss
    )
}

@Composable
fun HomeSearchSetOnMapButtonComposable(
    context: Context,
    modifier: Modifier,
    interactionViewModel: InteractionsViewModel,
    focusedFieldViewModel: FocusedFieldViewModel,
) {
    // The click first hides the keyboard for the host activity, then notifies the interactions
    // view model, then logs a SetOnMap analytics event tagged with whichever field is focused at
    // the moment of the click.
    SetOnMapButton(
        modifier = modifier
            .padding(bottom = 16.dp)
            .glass(
                tint = GlassColors.surface(),
                alphaFactor = 0.1f,
                cornerRadius = PlexTheme.tokens.cornerRadius,
                borderWidth = 2.dp,
                glowAlpha = 1.dp
            ),
        onClick = {
            KeyboardUtils.hideKeyboard(context.findFragmentActivity())
            interactionViewModel.onMapButtonClicked()

            UserEngagementTracking.trackEvent(
                TripAnalyticsEvent(
                    focusedFieldViewModel.focusedField.value,
                    AnalyticsEventType.Source.SetOnMap
                )
            )
        }
    )
}


/**
 * isCollapsed is simply the negation of isExpanded. Because the button is the later child of the
 * Box, it draws on top of the results list and is aligned to the bottom center.
 */
@Composable
fun SearchResultsContent(
    modifier: Modifier = Modifier,
    uiState: SearchResultsUiState?,
    isExpanded: Boolean,
    topPadding: Dp,
    selectedCategory: CategoryChipUiModel?,
    showSetOnMapButton: Boolean,
    context: Context,
    interactionViewModel: InteractionsViewModel,
    suggestionsViewModel: SuggestionsListViewModel,
    focusedFieldViewModel: FocusedFieldViewModel
) {
    // Reading this on every composition subscribes to the focus and query flows, so typing in
    // either field recomposes this content.
    val isSearchQueryBlank = homeSearchIsSearchQueryBlank(suggestionsViewModel, focusedFieldViewModel)

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // With a null uiState no list is drawn, but the set-on-map button can still appear if
        // showSetOnMapButton is true.
        uiState?.let {
            SearchResultsList(
                uiState = it,
                isCollapsed = !isExpanded,
                topPadding = topPadding,
                selectedCategory = selectedCategory,
                isSearchBlank = isSearchQueryBlank,
                onClearClick = { suggestionsViewModel.resetSelection() },
                onLoadNextPage = { suggestionsViewModel.loadNextCategoryPage() }
            )
        }

        // Set on Map button at the bottom center
        if (showSetOnMapButton) {
            HomeSearchSetOnMapButtonComposable(
                context = context,
                modifier = Modifier.align(Alignment.BottomCenter),
                interactionViewModel = interactionViewModel,
                focusedFieldViewModel = focusedFieldViewModel
            )
        }
    }
}

/**
 * Collects the three flows as Compose state, and the remember block is keyed on all three values,
 * so isFocusedQueryBlank reruns only when one of them changes.
 */
@Composable
fun homeSearchIsSearchQueryBlank(
    suggestionsViewModel: SuggestionsListViewModel, focusedFieldViewModel: FocusedFieldViewModel
): Boolean {
    val focusedField by focusedFieldViewModel.focusedField.collectAsState()
    val originQuery by suggestionsViewModel.originQuery.collectAsState()
    val destinationQuery by suggestionsViewModel.destinationQuery.collectAsState()

    return remember(focusedField, originQuery, destinationQuery) {
        isFocusedQueryBlank(
            focusedField = focusedField,
            originQuery = originQuery,
            destinationQuery = destinationQuery
        )
    }
}

/**
 * Passes the selection through only while the chips are shown; hiding the chips makes the result
 * null even if a category is still selected.
 */
fun categoryForChips(
    selectedCategory: CategoryChipUiModel?,
    shouldShowCategoryChips: Boolean
) = if (shouldShowCategoryChips) {
    selectedCategory
} else {
    null
}

/**
 * Expanded mode uses the theme's top padding token; any other state uses the default spacing
 * defined for search results.
 */
@Composable
fun homeSearchSearchResultsTopPadding(isExpanded: Boolean): Dp {
    return if (isExpanded) {
        PlexTheme.tokens.topPadding
    } else {
        SearchResultsSpacing.defaultTopPadding()
    }
}

/**
 * Only an empty query in the focused field, while the drawer is expanded, yields true. Example:
 * origin focused with originQuery "" gives true, with "a" gives false. Unlike isFocusedQueryBlank,
 * a focused field that is neither origin nor destination gives false here.
 */
@Composable
fun homeSearchShouldShowCategoryChips(
    isDrawerExpanded: Boolean,
    suggestionsViewModel: SuggestionsListViewModel,
    focusedFieldViewModel: FocusedFieldViewModel
): Boolean {
    // Returning before the collectAsState calls means the flows are only collected while the
    // drawer is expanded.
    if (!isDrawerExpanded) return false

    val focusedField by focusedFieldViewModel.focusedField.collectAsState()
    val originQuery by suggestionsViewModel.originQuery.collectAsState()
    val destinationQuery by suggestionsViewModel.destinationQuery.collectAsState()

    return when {
        focusedField.isOrigin() -> originQuery.isEmpty()
        focusedField.isDestination() -> destinationQuery.isEmpty()
        else -> false
    }
}

/**
 * Uses isEmpty, so whitespace counts as text: destination focused with destinationQuery " " gives
 * false. When the focused field is null or neither origin nor destination, the result is true, the
 * opposite default from homeSearchShouldShowCategoryChips.
 */
fun isFocusedQueryBlank(
    focusedField: AddressType?,
    originQuery: String,
    destinationQuery: String
): Boolean {
    return when {
        focusedField.isOrigin() -> originQuery.isEmpty()
        focusedField.isDestination() -> destinationQuery.isEmpty()
        else -> true
    }
}


/**
 * A plain conjunction: all three flags must be true, so a drawer with no category chips never
 * shows the section.
 */
fun isCategoryChipsVisible(
    isDrawerExpanded: Boolean,
    shouldShowForFocusedField: Boolean,
    hasCategoryChips: Boolean
): Boolean {
    return isDrawerExpanded && shouldShowForFocusedField && hasCategoryChips
}

/**
 * Defaults to five visible chips. Horizontal spacing goes in as content padding, which lets chips
 * scroll under the edge, while the top and bottom spacing is applied to the view's outer modifier.
 */
@Composable
fun CategoryChipsSection(
    categories: List<CategoryChipUiModel>,
    maxVisibleCount: Int = 5,
    selectedCategory: CategoryChipUiModel? = null,
    onCategorySelected: (CategoryChipUiModel) -> Unit = {},
    onMoreClick: () -> Unit = {}
) {
    CategoryChipsScrollableView(
        categories = categories,
        values = PaddingValues(horizontal = PlexTheme.tokens.spacingMedium),
        modifier = Modifier
            .padding(
                top = PlexTheme.tokens.spacingMedium,
                bottom = PlexTheme.tokens.sectionSpacing
            ),
        visibleChipsLimit = maxVisibleCount,
        selectedCategory = selectedCategory,
        onCategorySelected = onCategorySelected,
        onMoreClick = onMoreClick
    )
}

/**
 * Cross-fades on every change of type, with a 300 ms fade-in and a 300 ms fade-out running
 * together. Only the Collapsed and FullScreen types render anything; Expanded and null fall
 * through to an empty branch.
 */
@Composable
fun HomeSearchDrawerHeaderAnimatedContent(
    type: ExpandedType?,
    state: SwipeableState<ExpandedType>?,
    coroutineScope: CoroutineScope,
    focusManager: FocusManager,
    context: Context,
    addressType: AddressType?,
    searchUiState: HomeSearchChipsState,
    interactionsViewModel: InteractionsViewModel,
    suggestionsViewModel: SuggestionsListViewModel,
    focusViewModel: FocusedFieldViewModel,
    searchChipsViewModel: SearchBookingChipsViewModel,
    onShowTimingSheet: () -> Unit,
    onBackPressedLog: () -> Unit
) {

    AnimatedContent(
        targetState = type,
        transitionSpec = {
            fadeIn(
                animationSpec = tween(durationMillis = 300, easing = EaseIn)
            ).togetherWith(
                fadeOut(
                    animationSpec = tween(durationMillis = 300, easing = EaseOut)
                )
            )
        },
        label = ""
    ) { targetType ->
        when (targetType) {
            ExpandedType.Collapsed -> {
                HomeSearchScreenCollapsedHeader(
                    onAddressSelected = { focusedField ->
                        coroutineScope.launch {
                            // The focused field is updated before the drawer animates, so the
                            // expanded content already knows which address is being edited.
                            focusViewModel.updateFocusedField(focusedField)
                            // With a null state the focus still changes, but the drawer does not
                            // move.
                            state?.animateTo(ExpandedType.Expanded)
                        }
                    }
                )
            }

            ExpandedType.FullScreen -> {
                // The search-mode chips header below also receives the chips state. Its map
                // callback dismisses the chips and then opens the timing sheet, and its dismiss
                // callback asks the router for FullScreen again.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Anything other than an origin, including a null addressType, gets the
                    // destination header.
                    val title = if (addressType.isOrigin()) {
                        stringResource(R.string.searchOriginHeader)
                    } else stringResource(
                        R.string.searchDestinationHeader
                    )
                    SearchScreenAppBar(
                        title = title,
                        paddingValues = PaddingValues(
                            start = PlexTheme.tokens.topPadding,
                            end = PlexTheme.tokens.topPadding
                        ),
                        onCloseNavigation = {
                            coroutineScope.launch {
                                // Focus is cleared with force before the view model resets, so the
                                // keyboard and field focus are released first. animateTo suspends,
                                // which is why this whole sequence runs inside a launched
                                // coroutine.
                                focusManager.clearFocus(true)
                                interactionsViewModel.resetState()
                                suggestionsViewModel.resetSelection()

                                // The back-press log runs after both resets and before the
                                // collapse animation begins.
                                onBackPressedLog()
                                state?.animateTo(ExpandedType.Collapsed)
                            }
                        })

                    // Show search booking chips header in FullScreen mode
                    HomeSearchScreenCollapsedHeader(
                        mode = HomeScreenChipsMode.Search,
                        searchUiState = searchUiState,
                        onMapClick = {
                            searchChipsViewModel.dismissChips()
                            onShowTimingSheet()
                        },
                        onDismiss = {
                            expandDrawerFullScreen(context)
                        }
                    )
                }
            }

            else -> {}
        }
    }
}
