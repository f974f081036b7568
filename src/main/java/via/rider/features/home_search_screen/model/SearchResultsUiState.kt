/*
 * Describes the search results screen as one of three states: loading, one of three error kinds,
 * or a loaded set of grouped suggestion lists with paging flags.
 */
package via.rider.features.home_search_screen.model

import androidx.compose.runtime.Immutable

sealed class SearchResultsUiState {
  @Immutable
  sealed class SearchResultsError: SearchResultsUiState() {
    @Immutable
    data object NoInternetConnection : SearchResultsError()

    @Immutable
    data object NoResult : SearchResultsError()

    @Immutable
    data object GeneralError : SearchResultsError()
  }

  @Immutable
  data class Loaded(
    val favoriteList: List<LocationSuggestion>? = null,
    val suggestionsList: List<LocationSuggestion>? = null,
    val recentList: List<LocationSuggestion>? = null,
    val recommendedList: List<LocationSuggestion>? = null,
    val userLocation: LocationSuggestion? = null,

    val isLoadingNextPage: Boolean = false,
    val canLoadNextPage: Boolean = false,
    val isResultsCountApproximate: Boolean = false

  ) : SearchResultsUiState() {
    /**
     * This is computed once at construction. It is true only when all four lists are null or empty
     * and userLocation is null, so Loaded() with all defaults reports no results.
     */
    val noResults: Boolean =
      (favoriteList.isNullOrEmpty() && suggestionsList.isNullOrEmpty() &&
              recentList.isNullOrEmpty() && recommendedList.isNullOrEmpty() && userLocation == null)
  }

  @Immutable
  data object Loading : SearchResultsUiState()
}
