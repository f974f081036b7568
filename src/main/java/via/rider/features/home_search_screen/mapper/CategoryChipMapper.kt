/*
 * Turns a place type configuration into a category chip UI model. Name, icon key and type id are
 * copied, and the accessibility text is built from the injected Resources.
 */
package via.rider.features.home_search_screen.mapper

import android.content.res.Resources
import hinwech.neumunster.R
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.features.poi.entity.PlaceTypeConfiguration

class CategoryChipMapper(
    private val resources: Resources,
) {
    fun toCategoryChip(placeType: PlaceTypeConfiguration): CategoryChipUiModel {
        val name = placeType.displayName
        return CategoryChipUiModel(
            name = name,
            iconKey = placeType.iconKey,
            typeId = placeType.typeId,
            contentDescription = buildContentDescription(placeType.typeId, name),
        )
    }

    /**
     * The chip whose type id is "more" is read aloud by its bare name. Every other chip wraps its
     * name in the category chip accessibility label string.
     */
    fun buildContentDescription(typeId: String, categoryName: String): String =
        if (typeId == MORE_CATEGORY_ID) {
            categoryName
        } else {
            resources.getString(R.string.locationCategoryChipAccessibilityLabel, categoryName)
        }

    companion object {
        private const val MORE_CATEGORY_ID = "more"
    }
}
