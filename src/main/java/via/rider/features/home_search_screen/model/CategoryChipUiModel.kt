package via.rider.features.home_search_screen.model

/**
 * UI model for a category chip.
 *
 * Included:
 * name: the name of the category.
 * iconKey: the icon key for the category.
 * typeId: the type ID for the category.
 * contentDescription: the content description for the category.
 */
data class CategoryChipUiModel(
    val name: String,
    val iconKey: String?,
    val typeId: String,
    val contentDescription: String = name,
)
