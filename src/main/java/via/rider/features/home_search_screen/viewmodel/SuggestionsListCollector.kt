/*
 * Publishes each category list as both the visible and the full list of the view model. It then
 * clears the selection if the selected chip disappeared.
 */
package via.rider.features.home_search_screen.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.home_search_screen.model.CategoryChipUiModel

internal class SuggestionsListCollector(
    private val viewModel: SuggestionsListViewModel
) : FlowCollector<List<CategoryChipUiModel>> {
    override suspend fun emit(value: List<CategoryChipUiModel>) {
        viewModel.visibleCategoriesFlow.value = value
        viewModel.allCategoriesFlow.value = value

        val currentSelected = viewModel.selectedCategoryFlow.value
        if (currentSelected != null) {
            // Matching uses typeId only, so a rebuilt chip with the same typeId keeps the
            // selection.
            val stillVisible = value.any { it.typeId == currentSelected.typeId }
            if (!stillVisible) {
                viewModel.resetSelection()
            }
        }
    }
}
