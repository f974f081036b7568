/*
 * Passes the selected chip through only when its address type matches the currently focused field.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.model.AddressType

class CategoryFocusFilter @Inject constructor() {

    fun filterCategory(
        selectedCategory: CategoryChipUiModel?,
        currentFocusedField: AddressType?,
        addressType: AddressType?,
    ): CategoryChipUiModel? {
        // Two nulls count as equal, so the selection survives when neither side is set.
        return if (currentFocusedField == addressType) {
            selectedCategory
        } else {
            null
        }
    }
}
