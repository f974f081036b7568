/*
 * Shows a horizontally scrolling row of category chips, capped at a limit, and adds a trailing
 * "more" chip when the list is cut short. CategoryChipsScrollableView trims the list with
 * getVisibleCategories and marks the chip whose typeId matches the selected category. It draws
 * each chip through CategoryChip, which takes its icon from getCategoryIconRes unless an explicit
 * drawable is passed. A remembered leftmost id lets an effect scroll the row back to the start
 * when the first visible chip changes after the initial load. The caller owns the selection; the
 * view only reports clicks.
 */
package via.rider.features.home_search_screen.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.ChipType
import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.atom.PlexChip
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.icon.IconRegistry
import hinwech.neumunster.R
import via.rider.features.home_search_screen.model.CategoryChipUiModel
import via.rider.util.ViewIdUtil

private val iconSize = 18.dp
/**
 * Only vertical padding is given to the chip's content, so horizontal spacing comes from the inner
 * Row and spacer.
 */
private val chipVerticalPadding = 12.dp

private val sampleCategories = listOf(
    CategoryChipUiModel(name = "Grocery", iconKey = "MART_ICON", typeId = "grocery"),
    CategoryChipUiModel(name = "Dining", iconKey = "FOOD_ICON", typeId = "dining"),
    CategoryChipUiModel(name = "Shopping", iconKey = "SHOP_ICON", typeId = "shopping"),
    CategoryChipUiModel(name = "Hotels", iconKey = "BNB_ICON", typeId = "hotels"),
    CategoryChipUiModel(name = "Quick Picks", iconKey = "PIN_ICON", typeId = "quick_picks")
)

/**
 * Selection is matched by typeId alone, so a selectedCategory built elsewhere still highlights the
 * chip with the same typeId.
 */
@Composable
fun CategoryChipsScrollableView(
    modifier: Modifier = Modifier,
    categories: List<CategoryChipUiModel>,
    values: PaddingValues = PaddingValues(horizontal = 16.dp),
    visibleChipsLimit: Int = 5,
    selectedCategory: CategoryChipUiModel? = null,
    onCategorySelected: (CategoryChipUiModel) -> Unit = {},
    onMoreClick: () -> Unit = {}
) {
    // An empty list composes nothing, not even the scroll state or the effect below.
    if (categories.isEmpty()) {
        return
    }

    val scrollState = rememberScrollState()
    val visibleCategories = getVisibleCategories(categories, visibleChipsLimit)
    // For example, 7 categories with a limit of 5 give 5 visible chips and set this to true, so
    // the "more" chip is appended; with 5 or fewer categories it stays false.
    val hasHiddenCategories = categories.size > visibleCategories.size
    val leftmostCategoryId = visibleCategories.firstOrNull()?.typeId
    // This starts as null and survives recomposition, so the first effect run can be recognised as
    // the initial load.
    var previousLeftmostCategoryId by remember { mutableStateOf<String?>(null) }

    // Scroll back to the start when the leftmost chip changes after the first load
    LaunchedEffect(leftmostCategoryId) {
        // The old value is read before it is overwritten. For example, the first run sees null,
        // stores "grocery" and returns; if the leftmost id later becomes "dining", this holds
        // "grocery", the ids differ, and the row scrolls to 0.
        val firstLoadValue = previousLeftmostCategoryId
        previousLeftmostCategoryId = leftmostCategoryId

        if (firstLoadValue == null) {
            return@LaunchedEffect
        }

        // If no chip is visible or the leftmost id is unchanged, the current scroll position is
        // kept.
        if (leftmostCategoryId == null || leftmostCategoryId == firstLoadValue) {
            return@LaunchedEffect
        }

        scrollState.animateScrollTo(0)
    }

    // The padding comes after horizontalScroll, so it sits inside the scrolled content and moves
    // with the chips rather than staying fixed at the edges.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState)
            .padding(values)
            .testTag(ViewIdUtil.addPrefix("categoryChipsRow")),
        horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.medium),
        verticalAlignment = Alignment.Top
    ) {
        visibleCategories.forEach { category ->
            val isSelected = selectedCategory?.typeId == category.typeId
            CategoryChip(
                category = category,
                isSelected = isSelected,
                onClick = { onCategorySelected(category) }
            )
        }

        if (hasHiddenCategories) {
            val optionsText = stringResource(R.string.locationCategoryChipsMoreButtonTitle)
            // This model exists only for display; its click goes to onMoreClick and never to
            // onCategorySelected.
            val moreCategory = CategoryChipUiModel(
                name = optionsText,
                iconKey = "GENERAL_ICON",
                typeId = "more",
                contentDescription = optionsText
            )
            CategoryChip(
                category = moreCategory,
                iconRes = R.drawable.ic_options,
                isSelected = false,
                onClick = onMoreClick
            )
        }
        // The trailing spacer, together with the spacedBy gap before it, leaves extra room after
        // the last chip at the end of the scroll.
        Spacer(modifier = Modifier.width(AppTheme.spacing.medium))
    }
}

@Composable
private fun CategoryChip(
    modifier: Modifier = Modifier,
    category: CategoryChipUiModel,
    @DrawableRes iconRes: Int? = null,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // An explicit icon overrides the one registered for the category's icon key
    val chipIconRes = iconRes ?: getCategoryIconRes(category, isSelected)
    // Both the chip type and the content color switch on the same flag; the color tints the icon
    // as well as the text.
    val chipType = if (isSelected) ChipType.ENABLED_SELECTED else ChipType.ENABLED
    val textColor = if (isSelected) {
        AppTheme.colors.chipContentSelected
    } else {
        AppTheme.colors.chipContent
    }
    PlexChip(
        modifier = modifier,
        type = chipType,
        contentDescription = category.contentDescription,
        onClick = onClick,
        contentPadding = PaddingValues(vertical = chipVerticalPadding)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Icon and text semantics are cleared, so the chip's contentDescription is the only
            // label that accessibility services read.
            PlexIcon(
                source = IconSource.IconData(chipIconRes),
                modifier = Modifier
                    .size(iconSize)
                    .clearAndSetSemantics { },
                tint = textColor
            )
            Spacer(modifier = Modifier.width(AppTheme.spacing.small))
            Text(
                text = category.name,
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.label,
                modifier = Modifier.clearAndSetSemantics { }
            )
        }
    }
}

@DrawableRes
fun getCategoryIconRes(
    category: CategoryChipUiModel,
    isSelected: Boolean
): Int {
    // The registry entry for the key supplies both the selected and the unselected drawable; the
    // selection flag picks one.
    val iconPair = IconRegistry.iconFor(category.iconKey)
    return if (isSelected) iconPair.selectedRes() else iconPair.unselectedRes()
}

fun getVisibleCategories(
    categories: List<CategoryChipUiModel>,
    visibleChipsLimit: Int
): List<CategoryChipUiModel> {
    // take returns the whole list when the limit exceeds its size and an empty list for 0; a
    // negative limit makes take throw IllegalArgumentException.
    return categories.take(visibleChipsLimit)
}
