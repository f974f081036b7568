/*
 * Moves the chip whose typeId matches the selection to the front of the list and keeps the other
 * chips in their original order.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import via.rider.features.home_search_screen.model.CategoryChipUiModel

class CategoryReorderer @Inject constructor() {

    fun moveSelectedCategoryToFront(
        categories: List<CategoryChipUiModel>,
        selectedCategory: CategoryChipUiModel,
    ): List<CategoryChipUiModel> {
        val middleIndex = categories.indexOfFirst { it.typeId == selectedCategory.typeId }

        // -1 means no match and 0 means already first, so the input list is returned unchanged in
        // both cases.
        if (middleIndex <= 0) return categories

        // For example, [A, B, C] with C selected becomes [C, A, B].
        return buildList(categories.size) {
            add(categories[middleIndex])
            categories.forEachIndexed { index, category ->
                if (index != middleIndex) add(category)
            }
        }
    }
}
