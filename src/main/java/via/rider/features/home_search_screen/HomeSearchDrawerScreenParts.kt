package via.rider.features.home_search_screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.features.home_search_screen.viewmodel.FocusedFieldViewModel
import via.rider.features.home_search_screen.viewmodel.SuggestionsListViewModel
import via.rider.features.home_search_screen.viewmodel.isDestination
import via.rider.model.AddressType

/** Height of the category chips row shown above the results while filtering. */
private val CATEGORIES_LIST_HEIGHT = 56.dp

/** Height of one search result row, used to reserve room before the results are measured. */
private val SEARCH_RESULT_ROW_HEIGHT = 64.dp

/**
 * True while the destination field has the focus and its query is still empty, which is when the
 * category chips offer places to go.
 */
@Composable
fun isDestinationFieldClicked(
    interactionsAddressType: StateFlow<AddressType?>,
    suggestionsListViewModel: SuggestionsListViewModel,
    focusedFieldViewModel: FocusedFieldViewModel,
): Boolean {
    val addressType by interactionsAddressType.collectAsState()
    val focusedField by focusedFieldViewModel.focusedField.collectAsState()
    val destinationQuery by suggestionsListViewModel.destinationQuery.collectAsState()
    return (focusedField ?: addressType).isDestination() && destinationQuery.isEmpty()
}

/** The category filter shows only full screen, for a clicked destination field, when there are categories. */
fun isFilteringFocusedField(
    isFullScreen: Boolean,
    isDestinationFieldClicked: Boolean,
    hasCategories: Boolean,
): Boolean = isFullScreen && isDestinationFieldClicked && hasCategories

/** The room the category row takes: its height while filtering, nothing otherwise. */
fun categoriesListHeight(isFilteringFocusedField: Boolean): Dp =
    if (isFilteringFocusedField) CATEGORIES_LIST_HEIGHT else 0.dp

/** The drag handle on top of the search drawer. */
@Composable
fun SearchStickyHeader(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .width(32.dp)
                .height(4.dp)
                .background(PlexTheme.colors.divider, RoundedCornerShape(2.dp)),
        )
    }
}

/** The row of category chips that filters the results of the focused field. */
@Composable
fun FilteringWithCategoriesListComponent(
    categories: List<CategoryChipUiModel>,
    selectedCategory: CategoryChipUiModel? = null,
    onItemClick: (CategoryChipUiModel) -> Unit = {},
    onDismissRequest: () -> Unit = {},
) {
    CategoryChipsSection(
        categories = categories,
        selectedCategory = selectedCategory,
        onCategorySelected = { category ->
            // Tapping the selected chip again closes the filter.
            if (category.typeId == selectedCategory?.typeId) onDismissRequest() else onItemClick(category)
        },
        onMoreClick = {
            onItemClick(
                CategoryChipUiModel(
                    name = SuggestionsListViewModel.MORE_CATEGORY_TYPE_ID,
                    iconKey = null,
                    typeId = SuggestionsListViewModel.MORE_CATEGORY_TYPE_ID,
                ),
            )
        },
    )
}

/** An empty row of a search result's height, measured in place of the real results. */
@Composable
fun SearchResultItemPlaceholder(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth()) {
        Spacer(Modifier.height(SEARCH_RESULT_ROW_HEIGHT))
    }
}
