/*
 * Groups eleven suggestion-screen dependencies into one injectable object, so that a consumer
 * takes a single constructor parameter instead of eleven. They cover suggestion sources
 * (favorites, Google, points of interest, recents, current location) and category chip support
 * (loading chips, the focused-field filter, the enable toggle, the reorderer). They also include
 * an accessibility checker and a state mapper. Because it is a data class, equals, hashCode, copy
 * and toString span all eleven properties.
 */
package via.rider.features.home_search_screen.viewmodel

import javax.inject.Inject
import via.rider.features.common.use_case.AccessibilityStateChecker
import via.rider.features.home_search_screen.mapper.HomeSearchStateMapper
import via.rider.features.home_search_screen.usecase.CategoryFocusFilter
import via.rider.features.home_search_screen.usecase.CategoryReorderer
import via.rider.features.home_search_screen.usecase.GetCurrentLocationSuggestionUseCase
import via.rider.features.home_search_screen.usecase.GetFavoriteSuggestionsUseCase
import via.rider.features.home_search_screen.usecase.GetGoogleSuggestionsUseCase
import via.rider.features.home_search_screen.usecase.GetLocationCategoryChipsUseCase
import via.rider.features.home_search_screen.usecase.GetPoisSuggestionsUseCase
import via.rider.features.home_search_screen.usecase.LocationCategoriesToggleUseCase
import via.rider.features.home_search_screen.usecase.RecentSuggestionsUseCase

data class SuggestionsListViewModelUseCases @Inject constructor(
    val favoriteSuggestionsUseCase: GetFavoriteSuggestionsUseCase,
    val googleSuggestionsUseCase: GetGoogleSuggestionsUseCase,
    val poisSuggestionsUseCase: GetPoisSuggestionsUseCase,
    val recentSuggestionsUseCase: RecentSuggestionsUseCase,
    val getCurrentLocationSuggestionUseCase: GetCurrentLocationSuggestionUseCase,
    val isAccessibilityEnabledUseCase: AccessibilityStateChecker,
    val getLocationCategoryChipsUseCase: GetLocationCategoryChipsUseCase,
    val getSelectedCategoryForFocusedFieldUseCase: CategoryFocusFilter,
    val isLocationCategoriesEnabledUseCase: LocationCategoriesToggleUseCase,
    val loadedSearchResultStateMapper: HomeSearchStateMapper,
    val promoteCategoryToFrontUseCase: CategoryReorderer,
)
