/*
 * Draws the results panel of the home search from one SearchResultsUiState. Loading and error
 * states show a single spinner or message, and a loaded state fills a LazyColumn through the
 * section helper, which adds a titled, keyed block for each non-empty list. Paging follows the
 * scroll position: a derived flag turns true near the end of the list, and an effect keyed on it
 * calls onLoadNextPage. SearchResultsSpacing supplies the top gap that callers pass in as
 * topPadding.
 */
package via.rider.features.home_search_screen.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import hinwech.neumunster.R
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.home_search_screen.model.SearchResultsUiState
import via.rider.model.SuggestionType

/** Spacing of the search results list. */
object SearchResultsSpacing {
    /** The gap above the list while the drawer is not expanded. */
    @Composable
    fun defaultTopPadding(): Dp = PlexTheme.dimensions().itemPadding()
}

/** How many rows before the end of a category list the next page is asked for. */
private const val NEXT_PAGE_THRESHOLD = 3

/**
 * The results of the focused search field: a spinner while loading, a message on an error, and
 * otherwise the current location, favorites, recents, address results and suggested places in
 * that order. With a category filter on a blank query the list holds that category's places,
 * under a header that clears the filter, and asks for the next page near its end.
 */
@Composable
fun SearchResultsList(
    uiState: SearchResultsUiState,
    isCollapsed: Boolean,
    topPadding: Dp,
    selectedCategory: CategoryChipUiModel?,
    isSearchBlank: Boolean,
    onClearClick: () -> Unit,
    onLoadNextPage: () -> Unit,
) {
    when (uiState) {
        is SearchResultsUiState.Loading -> SearchResultsLoading(topPadding)
        is SearchResultsUiState.SearchResultsError -> SearchResultsMessage(uiState.messageRes(), topPadding)
        is SearchResultsUiState.Loaded -> {
            // The list state is remembered inside the Loaded branch, so the scroll position starts
            // over after a Loading or error state replaces the list.
            val listState = rememberLazyListState()
            // A selected chip only filters while the query is blank; typed text brings back the
            // normal sections.
            val isCategoryList = selectedCategory != null && isSearchBlank
            // Keyed on uiState so the flag reads the new state's paging fields. derivedStateOf
            // recomputes on each scroll but only notifies readers when the Boolean flips.
            val shouldLoadNextPage by remember(uiState, isCategoryList) {
                derivedStateOf {
                    // With 20 items the flag turns true once index 17 is visible. An empty layout
                    // counts as index 0, which already meets the threshold.
                    val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                    isCategoryList && uiState.canLoadNextPage && !uiState.isLoadingNextPage &&
                        lastVisible >= listState.layoutInfo.totalItemsCount - NEXT_PAGE_THRESHOLD
                }
            }
            // Runs once per change of the flag, so a list that stays near its end asks only once.
            // isLoadingNextPage turning true sets the flag false and rearms it.
            LaunchedEffect(shouldLoadNextPage) {
                if (shouldLoadNextPage) onLoadNextPage()
            }
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("SearchResultsList"),
                contentPadding = PaddingValues(top = topPadding),
                // A collapsed drawer shows the first rows only; the list scrolls once expanded.
                userScrollEnabled = !isCollapsed,
            ) {
                // The repeated null check lets selectedCategory be passed as non-null.
                if (isCategoryList && selectedCategory != null) {
                    item(key = "categoryHeader") {
                        CategoryResultsHeader(selectedCategory, onClearClick)
                    }
                }
                // The location row comes before every section and has no header.
                uiState.userLocation?.let { location ->
                    item(key = location.listItemKey) { SearchResultItem(location, showDescription = true) }
                }
                // Call order is screen order; empty or null lists add nothing.
                section(R.string.searchFavoritesHeader, uiState.favoriteList)
                section(R.string.searchRecentHeader, uiState.recentList)
                section(R.string.searchResultsHeader, uiState.suggestionsList)
                section(R.string.searchRecommendedHeader, uiState.recommendedList)
                // A trailing spinner shows below all sections while a next page loads.
                if (uiState.isLoadingNextPage) {
                    item(key = "nextPageLoading") {
                        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(Modifier.size(24.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Each key starts with the title resource id, so headers and rows stay unique across sections.
 */
private fun LazyListScope.section(titleRes: Int, suggestions: List<LocationSuggestion>?) {
    if (suggestions.isNullOrEmpty()) return
    item(key = "header_$titleRes") { SectionTitle(stringResource(titleRes)) }
    // Row keys add the row's position within the list, so rows with equal listItemKey values stay
    // distinct. Only POI elements get the POI button.
    items(suggestions.withIndex().toList(), key = { (index, it) -> "${titleRes}_${index}_${it.listItemKey}" }) { (_, suggestion) ->
        SearchResultItem(
            searchListItem = suggestion,
            showDescription = true,
            showPoiButton = suggestion.suggestionType == SuggestionType.SUGGESTION_TYPE_POI_ELEMENT,
        )
    }
}

@Composable
private fun SectionTitle(title: String) {
    // The heading semantics let screen readers treat each title as a heading.
    Text(
        text = title,
        color = PlexTheme.colors.text,
        style = PlexTheme.typography.title,
        modifier = Modifier
            .padding(top = 16.dp, bottom = 8.dp)
            .semantics { heading() },
    )
}

@Composable
private fun CategoryResultsHeader(category: CategoryChipUiModel, onClearClick: () -> Unit) {
    // The category name sits on the left and the clear button on the right; clicking the button
    // calls onClearClick.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SectionTitle(category.name)
        TextButton(onClick = onClearClick) {
            Text(text = stringResource(R.string.talkback_clear), color = PlexTheme.colors.text)
        }
    }
}

@Composable
private fun SearchResultsLoading(topPadding: Dp) {
    // Sits 16dp below topPadding, centered at the top, in line with the error message.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topPadding + 16.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        CircularProgressIndicator(Modifier.size(32.dp))
    }
}

@Composable
private fun SearchResultsMessage(messageRes: Int, topPadding: Dp) {
    // Padded like the spinner, with 16dp on the sides.
    Text(
        text = stringResource(messageRes),
        color = PlexTheme.colors.text,
        style = PlexTheme.typography.title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topPadding + 16.dp, start = 16.dp, end = 16.dp),
    )
}

/**
 * Maps each error kind to its string resource; NoResult is shown as a message, not as an empty
 * list.
 */
private fun SearchResultsUiState.SearchResultsError.messageRes(): Int =
    when (this) {
        SearchResultsUiState.SearchResultsError.NoInternetConnection -> R.string.noInternetConnectionTitle
        SearchResultsUiState.SearchResultsError.NoResult -> R.string.searchListNoResultsTitle
        SearchResultsUiState.SearchResultsError.GeneralError -> R.string.searchListGeneralErrorTitle
    }
