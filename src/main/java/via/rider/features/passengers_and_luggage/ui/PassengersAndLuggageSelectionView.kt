/*
 * Renders a scrollable list of passenger-type and luggage-type counters, each row showing a title,
 * an optional subtitle and a minus/count/plus control. The top composable joins both selection
 * lists into one indexed list and picks a row composable by item type. Plus and minus taps go back
 * to the optional listener as Increment or Decrement changes. Counts are never changed here, so
 * new counts only arrive through new input lists. A readOnly flag flows into every row, where it
 * disables both buttons and turns showCount off.
 */
package via.rider.features.passengers_and_luggage.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.extension.conditional

import hinwech.neumunster.R

import via.rider.features.common.ui.PlexLazyColumn
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.util.ViewIdUtil

/**
 * A null listener makes every tap a no-op, and a null luggage list shows passengers only. The
 * default state is remembered, so scroll position survives recomposition.
 */
@Composable
fun PassengersAndLuggageSelectionView(
    passengerOptionSelections: List<PassengerOptionSelection>,
    luggageOptionSelections: List<LuggageOptionSelection>?,
    listener: PassengerCountListener?,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    readOnly: Boolean = false
) {
    // Runs once when the view enters composition
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect does not restart when the listener changes, so only the
        // listener captured at first composition hears this call.
        listener?.onViewShown()
    }
    // Recomputed only when either list instance changes, and passengers always come first. For
    // example, 2 passenger types and 1 luggage type give indexes 0–1 for passengers and index 2
    // for luggage.
    val items = remember(passengerOptionSelections, luggageOptionSelections) {
        passengerOptionSelections + (luggageOptionSelections.orEmpty())
    }

    // The column and each row Box both apply the theme's horizontal padding, so row content sits
    // inset by that padding twice.
    PlexLazyColumn(
        itemCount = items.size,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = PlexTheme.dimensions.horizontalPadding)
            .testTag(ViewIdUtil.addPrefix("passengerSelectionView")),
        state = state
    ) { index, _, _ ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = PlexTheme.dimensions.horizontalPadding),
            contentAlignment = Alignment.CenterStart
        ) {
            // Only these two types get a branch, so an item of any other type would leave its Box
            // empty. Each click lambda captures this item, so the listener is told which option
            // was tapped.
            when (val item = items[index]) {
                is PassengerOptionSelection -> SinglePassengerSelectionView(
                    passengerOptionSelection = item,
                    readOnly = readOnly,
                    onPlusClick = { listener?.onPassengerCountChange(item, CounterSelectionChange.Increment) },
                    onMinusClick = { listener?.onPassengerCountChange(item, CounterSelectionChange.Decrement) }
                )

                is LuggageOptionSelection -> BaggageSelectionView(
                    luggageOptionSelection = item,
                    readOnly = readOnly,
                    onPlusClick = {
                        listener?.onLuggageCountChange(item, CounterSelectionChange.Increment)
                    },
                    onMinusClick = {
                        listener?.onLuggageCountChange(item, CounterSelectionChange.Decrement)
                    }
                )
            }
        }
    }
}

/**
 * Passenger row that maps a selection's flags and count onto the shared plus/minus control, with
 * test tags on the counter and plus button.
 */
@Composable
fun SinglePassengerSelectionView(
    passengerOptionSelection: PassengerOptionSelection,
    readOnly: Boolean,
    onPlusClick: () -> Unit,
    onMinusClick: () -> Unit
) {
    // readOnly overrides the model, so a read-only row never enables either button, even when the
    // model allows the change.
    val canAddPassenger = passengerOptionSelection.canAddPassenger && !readOnly
    val canRemovePassenger = passengerOptionSelection.canRemovePassenger && !readOnly
    // Shows the count only when there is at least one passenger. For example, count 0 gives false,
    // which then enables the badge animation.
    val showCount = passengerOptionSelection.currentPassengersCount > 0 && !readOnly
    Box(
        modifier = Modifier.testTag(ViewIdUtil.addPrefix("singlePassengerSelectionView"))
    ) {
        // The counter control is passed as trailing content, placed beside the title and subtitle.
        SinglePassengerAndBaggageItemView(
            title = passengerOptionSelection.title,
            subTitle = passengerOptionSelection.subTitle
        ) {
            PlusMinusSelection(
                count = passengerOptionSelection.currentPassengersCount,
                canAdd = canAddPassenger,
                canRemove = canRemovePassenger,
                showCount = showCount,
                addContentDescription = buildPlusMinusDescription(
                    titleResId = R.string.talkback_pu_add_passenger_type,
                    title = passengerOptionSelection.title,
                    subTitle = passengerOptionSelection.subTitle,
                    count = passengerOptionSelection.currentPassengersCount
                ),
                removeContentDescription = buildPlusMinusDescription(
                    titleResId = R.string.talkback_pu_remove_passenger_type,
                    title = passengerOptionSelection.title,
                    subTitle = passengerOptionSelection.subTitle,
                    count = passengerOptionSelection.currentPassengersCount
                ),
                onPlusClick = onPlusClick,
                onMinusClick = onMinusClick,
                countContentDescription = ViewIdUtil.addPrefix("passengerCountCounter"),
                addContentDesc = ViewIdUtil.addPrefix("passengerPlusButton")
            )
        }
    }
}

/**
 * Luggage row built like the passenger row but with luggage flags, item-type TalkBack strings and
 * no test tags. Its callbacks receive the luggage item.
 */
@Composable
fun BaggageSelectionView(
    luggageOptionSelection: LuggageOptionSelection,
    readOnly: Boolean,
    onPlusClick: (LuggageOptionSelection) -> Unit,
    onMinusClick: (LuggageOptionSelection) -> Unit
) {
    // Despite the passenger wording, these locals hold the luggage add and remove permissions
    // combined with readOnly.
    val canAddPassenger = luggageOptionSelection.canAddLuggage && !readOnly
    val canRemovePassenger = luggageOptionSelection.canRemoveLuggage && !readOnly
    val showCount = luggageOptionSelection.currentLuggageCount > 0 && !readOnly
    SinglePassengerAndBaggageItemView(
        title = luggageOptionSelection.title,
        subTitle = luggageOptionSelection.subTitle
    ) {
        // The zero-argument control callbacks are wrapped here to pass this row's luggage item.
        PlusMinusSelection(
            count = luggageOptionSelection.currentLuggageCount,
            canAdd = canAddPassenger,
            canRemove = canRemovePassenger,
            showCount = showCount,
            addContentDescription = buildPlusMinusDescription(
                titleResId = R.string.talkback_pu_add_passenger_item_type,
                title = luggageOptionSelection.title,
                subTitle = luggageOptionSelection.subTitle,
                count = luggageOptionSelection.currentLuggageCount
            ),
            removeContentDescription = buildPlusMinusDescription(
                titleResId = R.string.talkback_pu_remove_passenger_item_type,
                title = luggageOptionSelection.title,
                subTitle = luggageOptionSelection.subTitle,
                count = luggageOptionSelection.currentLuggageCount
            ),
            onPlusClick = { onPlusClick(luggageOptionSelection) },
            onMinusClick = { onMinusClick(luggageOptionSelection) }
        )
    }
}

/**
 * Lays out minus, count badge and plus in that order. The offset moves the whole row right by the
 * horizontal padding without changing its measured size.
 */
@Composable
private fun PlusMinusSelection(
    count: Int,
    canAdd: Boolean,
    canRemove: Boolean,
    showCount: Boolean,
    addContentDescription: String,
    removeContentDescription: String,
    onPlusClick: () -> Unit,
    onMinusClick: () -> Unit,
    countContentDescription: String? = null,
    addContentDesc: String? = null
) {
    Row(
        modifier = Modifier.offset(x = PlexTheme.dimensions.horizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // selected is always true here, so both buttons stay fully opaque and always carry a
        // content description. Only enabled varies between them.
        PlusMinusBtn(
            enabled = canRemove,
            selected = true,
            enabledIcon = R.drawable.ic_remove_passenger_small_black,
            disabledIcon = R.drawable.ic_remove_passenger_small_black_disabled,
            contentDescription = removeContentDescription,
            onClick = onMinusClick
        )
        // The animation flag is the inverse of showCount, so it is on when the count is zero or
        // the row is read-only. A test tag is added only when one is given.
        ItemCountBadge(
            count = count,
            enableAnim = !showCount,
            modifier = if (countContentDescription != null) Modifier.testTag(countContentDescription) else Modifier
        )
        PlusMinusBtn(
            enabled = canAdd,
            selected = true,
            enabledIcon = R.drawable.ic_add_passenger_small_black,
            disabledIcon = R.drawable.ic_add_passenger_small_black_disabled,
            contentDescription = addContentDescription,
            onClick = onPlusClick,
            testTag = addContentDesc
        )
    }
}

/**
 * A single icon button whose look comes from enabled while selected controls visibility,
 * clickability and accessibility.
 */
@Composable
fun PlusMinusBtn(
    enabled: Boolean,
    selected: Boolean,
    @DrawableRes enabledIcon: Int,
    @DrawableRes disabledIcon: Int,
    contentDescription: String,
    onClick: () -> Unit,
    testTag: String? = null
) {
    // A disabled button is still drawn, using the disabled icon instead of being hidden.
    val iconRes = if (enabled) enabledIcon else disabledIcon
    // Alpha 0 hides an unselected button but keeps its layout space. The test tag goes on before
    // clickable, so tests find the same node either way.
    val baseModifier = Modifier
        .alpha(if (selected) 1f else 0f)
        .let { if (testTag != null) it.testTag(testTag) else it }
    // Taps need both enabled and selected. The ripple is unbounded with a 20 dp radius, so it can
    // spread beyond the icon's bounds.
    PlexIcon(
        iconRes = iconRes,
        modifier = baseModifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(
                    bounded = false,
                    radius = 20.dp,
                    color = PlexTheme.colors.rippleColor
                ),
                enabled = enabled && selected,
                onClick = onClick
            )
            .conditional(selected) {
                // The label is attached only while selected, so a hidden button has no spoken
                // label.
                semantics {
                    this.contentDescription = contentDescription
                }
            }
    )
}

/**
 * Joins title and subtitle with a space, skipping a null subtitle, and passes that text and the
 * count as the two format arguments. For example, title "Adult" with subtitle "Age 12+" and count
 * 2 gives ("Adult Age 12+", 2), while a null subtitle gives ("Adult", 2).
 */
@Composable
private fun buildPlusMinusDescription(
    @StringRes titleResId: Int,
    title: String,
    subTitle: String?,
    count: Int
): String = stringResource(
    id = titleResId,
    listOfNotNull(title, subTitle).joinToString(" "),
    count
)
