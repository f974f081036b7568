/*
 * Draws the recurring-ride part of a ride scheduling screen in Compose. A header with a switch
 * expands into one of two pickers: a row of tappable day circles or a wheel of predefined
 * intervals. Below the picker sit an optional disclaimer and a nested section for choosing when
 * the recurrence ends. All values come from the plan and selection objects passed in, and no
 * selection is kept here. User actions go out through onToggleRecurring or the nullable callbacks,
 * so a change shows only after the caller rebuilds the selection and recomposes. If availability
 * marks recurring rides as disabled, the section is forced shut and shows the disabled message.
 */
package via.rider.features.booking_flow.ui.schedule

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexWheelPickerSimple
import com.pelvevan.design_system.molecule.PlexToggle
import hinwech.neumunster.R
import via.rider.features.booking_flow.ui.common.ExpandableSection
import via.rider.features.booking_flow.ui.common.ExpandableSectionHeader
import via.rider.features.booking_flow.ui.schedule.entities.RecurringRideAvailability
import via.rider.features.booking_flow.ui.schedule.entities.RecurringSelectionOption
import via.rider.features.booking_flow.ui.schedule.entities.RecurringSelectionType
import via.rider.features.booking_flow.ui.schedule.entities.RideScheduleSelection
import via.rider.features.booking_flow.ui.schedule.entities.TimeslotMethodPlan
import via.rider.features.booking_flow.usecases.RecurringDay
import via.rider.features.booking_flow.usecases.RecurringEnd

/**
 * Entry point for the recurring section. It returns without drawing anything for on-time-only
 * plans. Otherwise it picks which pickers to show from the runtime types of the plan and of the
 * current selection.
 */
@Composable
public fun TimeslotOptionsRecurringRideView(
    timeslotMethodPlan: TimeslotMethodPlan,
    rideScheduleSelection: RideScheduleSelection,
    timePickerTextStyle: TextStyle,
    isRideTimeslot: Boolean,
    onToggleRecurring: () -> Unit,
    callbacks: RecurringScheduleCallbacks?,
) {
    if (timeslotMethodPlan.recurringSelectionType is RecurringSelectionType.OnTimeOnlyRides) return

    val context = LocalContext.current
    val isExpanded = rideScheduleSelection.isRecurringRideSelectedByUser
    // Null unless the plan offers predefined intervals. In that case the intervals wheel and the
    // interval-based title are both skipped.
    val recurringOptions = (timeslotMethodPlan.recurringSelectionType as? RecurringSelectionType.PreDefinedRecurringInterval)
    val selectionOption = rideScheduleSelection.recurringRideSelection
    val recurringDaysSelection = (selectionOption as? RecurringSelectionOption.CustomRecurringDaySelection)
    val recurringIntervalsSelection = (selectionOption as? RecurringSelectionOption.PreDefinedRecurringIntervalSelection)
    val availability = rideScheduleSelection.recurringRideSelection.availability
    // Disabled availability overrides the user's choice: the section stays collapsed, and neither
    // the header tap nor the switch responds.
    val isRecurringRideDisabled = availability is RecurringRideAvailability.RecurringRideDisabled

    // The title shows the chosen interval's subtitle only while the section is expanded and both
    // the options and the index exist. Otherwise it shows the generic recurring-ride string. For
    // example, if expanded with index 1, the title is availableRecurringIntervals[1].subTitle. The
    // index is used unchecked, so it must lie inside the list.
    val recurringSubtitle by remember(recurringOptions, recurringIntervalsSelection, isExpanded) {
        derivedStateOf {
            val options = recurringOptions?.availableRecurringIntervals
            val selectedIndex = recurringIntervalsSelection?.selectedRecurringOptionIndex
            val subTitle = if (options == null || selectedIndex == null) null else options[selectedIndex].subTitle
            subTitle
                ?.takeIf { isExpanded }
                ?: context.getString(R.string.scheduler_title_recurring_ride)
        }
    }
    // Under the title, the subtitle shows the disabled reason from availability when recurring
    // rides are off, and the generic recurring-booking subtitle otherwise.
    val recurringDisabledSubtitle by remember(isRecurringRideDisabled, availability) {
        derivedStateOf {
            if (isRecurringRideDisabled) {
                (availability as RecurringRideAvailability.RecurringRideDisabled).message
            } else {
                context.getString(R.string.recurringBookingSubtitle)
            }
        }
    }

    ExpandableSection(
        modifier = Modifier.padding(horizontal = PlexTheme.spacing.sectionSpacing),
        isExpanded = isExpanded && !isRecurringRideDisabled,
        onClickExpandToggle = onToggleRecurring,
        clickEnabled = !isRecurringRideDisabled,
        header = {
            RecurringRideHeaderWithSwitch(
                title = recurringSubtitle,
                subtitle = recurringDisabledSubtitle,
                checked = isExpanded && !isRecurringRideDisabled,
                enabled = !isRecurringRideDisabled,
                onSwitch = { onToggleRecurring() },
            )
        },
        content = {
            Column(horizontalAlignment = Alignment.Start) {
                // The days row appears only when the current selection is a custom-day selection.
                recurringDaysSelection?.let {
                    RecurringDaysView(
                        recurringDaysSelection = recurringDaysSelection,
                        callbacks = callbacks,
                    )
                }
                // The intervals wheel needs both the offered intervals and an interval-type
                // selection. If either is missing, it is not drawn.
                if (recurringOptions != null && recurringIntervalsSelection != null) {
                    RecurringIntervalsView(
                        timePickerTextStyle = timePickerTextStyle,
                        recurringIntervalOptions = recurringOptions,
                        recurringIntervalsSelection = recurringIntervalsSelection,
                        callbacks = callbacks,
                    )
                }

                if (timeslotMethodPlan.shouldShowRecurringDisclaimer) {
                    Text(
                        modifier = Modifier.padding(top = PlexTheme.spacing.explanationSpacing),
                        text = stringResource(R.string.recurringBookingExplanationTitle),
                        color = PlexTheme.colors.explanationText,
                        style = PlexTheme.typography.explanation,
                    )
                }
                // The divider and the end-of-recurrence section are drawn whichever picker is
                // shown above them.
                PlexDivider(modifier = Modifier.padding(top = PlexTheme.spacing.sectionSpacing))
                EndRecurringRideDateView(
                    rideScheduleSelection = rideScheduleSelection,
                    isRideTimeslot = isRideTimeslot,
                    callbacks = callbacks,
                )
            }
        },
    )
}

/**
 * Section for choosing when the recurrence stops. How it is drawn depends on the RecurringEnd
 * variant. Every toggle goes to onRepeatEndToggled, and every wheel pick goes to onEndDaySelected
 * by index.
 */
@Composable
fun EndRecurringRideDateView(
    rideScheduleSelection: RideScheduleSelection,
    isRideTimeslot: Boolean,
    callbacks: RecurringScheduleCallbacks?,
) {
    val recurringEnd = rideScheduleSelection.recurringEndDayDrawerSelection
    // Endless recurrence opens only when the user has turned off "never ending". An end-date
    // recurrence opens when its own flag is set, and it is always open in timeslot mode.
    val expanded = when (recurringEnd) {
        is RecurringEnd.EndlessRecurring -> !recurringEnd.isNeverEnding
        is RecurringEnd.EndDateRecurrence -> recurringEnd.isExpanded || isRideTimeslot
    }
    val talkbackMessage = stringResource(R.string.talkback_selected)
    val recurringDays = rideScheduleSelection.availableRecurringEndDays
    val headerTitle = stringResource(R.string.scheduler_title_repeat_end)
    // The subtitle reads "never ending" for an endless recurrence that is still never-ending.
    // Otherwise it names the selected end day through the pattern string: index 2 with days [a, b,
    // c] gives the pattern filled with c's label. getOrNull means an index outside the list leaves
    // the header without a subtitle instead of throwing.
    val headerSubtitle = (recurringEnd as? RecurringEnd.EndlessRecurring)?.takeIf { it.isNeverEnding }?.run {
        stringResource(R.string.scheduler_title_repeat_end_subtitle_never_ending)
    } ?: recurringDays.getOrNull(recurringEnd.selectedIndex)?.let {
        stringResource(R.string.scheduler_title_repeat_end_subtitle_patten, it.label)
    }

    ExpandableSection(
        isExpanded = expanded,
        onClickExpandToggle = { callbacks?.onRepeatEndToggled() },
        header = {
            when (recurringEnd) {
                is RecurringEnd.EndlessRecurring -> RecurringRideHeaderWithSwitch(
                    title = headerTitle,
                    subtitle = headerSubtitle,
                    checked = expanded,
                    onSwitch = { callbacks?.onRepeatEndToggled() },
                )

                is RecurringEnd.EndDateRecurrence -> ExpandableSectionHeader(
                    modifier = Modifier.padding(top = PlexTheme.spacing.headerSpacing),
                    expanded = if (isRideTimeslot) null else expanded,
                    title = headerTitle,
                    subtitle = headerSubtitle,
                )
            }
        },
        content = {
            Column {
                // In timeslot mode, the end-day wheel is replaced by a separate time-picker view.
                if (isRideTimeslot) {
                    TapForTimePickerAccessibilitySetEndRecurringTimeView(rideScheduleSelection, callbacks)
                } else {
                    // The wheel lists the available end days by label, five rows at a time. Its
                    // content description adds the localized "selected" word after the item text.
                    PlexWheelPickerSimple(
                        itemCount = recurringDays.size,
                        selectedIndex = recurringEnd.selectedIndex,
                        visibleCount = 5,
                        getItemText = { recurringDays[it].label },
                        selectedItemContentDescription = { "$it $talkbackMessage" },
                        onItemSelected = { index, _ -> callbacks?.onEndDaySelected(index) },
                    )
                }
            }
        },
    )
}

/**
 * Header row pairing a title and an optional subtitle with a toggle. Its accessibility output is
 * merged into a single switch-like node.
 */
@Composable
private fun RecurringRideHeaderWithSwitch(
    title: String,
    subtitle: String? = null,
    checked: Boolean,
    enabled: Boolean = true,
    onSwitch: () -> Unit,
) {
    // The spoken state follows checked, not enabled. A disabled header that is unchecked is
    // announced as not selected.
    val talkbackMessage = if (checked) stringResource(R.string.talkback_selected) else stringResource(R.string.talkback_not_selected)

    Column(horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier
                .padding(bottom = PlexTheme.spacing.headerSpacing)
                .clearAndSetSemantics {
                    // clearAndSetSemantics drops the children's semantics, so a screen reader
                    // reads one combined label. When subtitle is null, the label still has the
                    // empty middle slot ("title, , state"). The Switch role is set only when the
                    // toggle is enabled.
                    contentDescription = "$title, ${subtitle.orEmpty()}, $talkbackMessage"
                    if (enabled) role = Role.Switch
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the text column take all the width the toggle does not use, which
            // pushes the toggle to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = PlexTheme.typography.headerTitle,
                )
                if (subtitle != null) {
                    Text(
                        modifier = Modifier.padding(top = PlexTheme.spacing.headerSpacing),
                        text = subtitle,
                        style = PlexTheme.typography.subtitle,
                        color = PlexTheme.colors.secondaryText,
                    )
                }
            }
            // The new checked value is ignored. onSwitch is a plain toggle, and the caller flips
            // the state.
            PlexToggle(
                checked = checked,
                onCheckedChange = { onSwitch() },
                enabled = enabled,
            )
        }
    }
}

/**
 * Three-row wheel over the predefined intervals. It reports the picked index to
 * onRecurringOptionSelected. An interval with a null subTitle shows as an empty row.
 */
@Composable
private fun RecurringIntervalsView(
    timePickerTextStyle: TextStyle,
    recurringIntervalOptions: RecurringSelectionType.PreDefinedRecurringInterval,
    recurringIntervalsSelection: RecurringSelectionOption.PreDefinedRecurringIntervalSelection,
    callbacks: RecurringScheduleCallbacks?,
) {
    PlexWheelPickerSimple(
        selectedIndex = recurringIntervalsSelection.selectedRecurringOptionIndex,
        itemCount = recurringIntervalOptions.availableRecurringIntervals.size,
        visibleCount = 3,
        onItemSelected = { index, _ -> callbacks?.onRecurringOptionSelected(index) },
        style = timePickerTextStyle,
        getItemText = { recurringIntervalOptions.availableRecurringIntervals[it].subTitle.orEmpty() },
        selectedItemContentDescription = { it },
    )
}

/**
 * Horizontally scrollable row with one circle per offered day. It is marked as a selectable group
 * so accessibility services treat the circles as one set.
 */
@Composable
private fun RecurringDaysView(
    recurringDaysSelection: RecurringSelectionOption.CustomRecurringDaySelection,
    callbacks: RecurringScheduleCallbacks?,
) {
    Column(
        modifier = Modifier.padding(top = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .selectableGroup()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A day counts as selected when any day in distinctRecurringDays has the same dayType.
            // The match is by dayType, not by object equality.
            for (it in recurringDaysSelection.availableRecurringDays) {
                DaySelectionView(
                    day = it,
                    isSelectedDay = recurringDaysSelection.distinctRecurringDays.find { viewedDay ->
                        it.dayType == viewedDay.dayType
                    } != null,
                    callbacks = callbacks,
                )
            }
        }
    }
}

/**
 * One day circle. Its fill, border and text color come from whether the day is selected and
 * whether it is selectable.
 */
@Composable
private fun DaySelectionView(
    day: RecurringDay,
    isSelectedDay: Boolean,
    callbacks: RecurringScheduleCallbacks?,
) {
    // Selected wins over non-selectable, so a selected day that can no longer be picked still uses
    // the selected text color.
    val textColor = when {
        isSelectedDay -> PlexTheme.colors.selectedText
        !day.isSelectable -> PlexTheme.colors.disabledText
        else -> PlexTheme.colors.secondaryText
    }
    val ovalStyle = PlexTheme.typography.dayLabel.copy(color = textColor)
    // Width of the day label; the circle behind it is 2.5 times as wide.
    val viewRadius = with(LocalDensity.current) { ovalStyle.fontSize.toDp() }
    // The circle is filled only for selectable days. A non-selectable day is drawn as an outline
    // or as bare text.
    val color: androidx.compose.ui.graphics.Color? = if (day.isSelectable) PlexTheme.colors.dayBackground else null
    // Resulting cases: selectable and selected gives fill plus selected border; selectable and
    // unselected gives fill only; unselectable and unselected gives the disabled border only;
    // unselectable and selected gives the selected border with no fill.
    val selectedStrokeColor = if (isSelectedDay) PlexTheme.colors.selectedBorder else if (!day.isSelectable) PlexTheme.colors.disabledBorder else null

    Box(
        modifier = Modifier
            .semantics {
                // The circle is announced as a checkbox with its selected state. The tap handler
                // is off for non-selectable days, and the day itself is passed to
                // onRecurringDayChanged, leaving the add-or-remove decision to the caller.
                role = Role.Checkbox
                this.selected = isSelectedDay
                this.contentDescription = day.accessibilityLabel
            }
            .clickable(enabled = day.isSelectable) { callbacks?.onRecurringDayChanged(day) },
        contentAlignment = Alignment.Center,
    ) {
        // With a 14sp label at font scale 1, the label is 14dp wide and the canvas is 35dp. A
        // larger font scale grows both.
        Canvas(modifier = Modifier.size(viewRadius * 2.5f)) {
            color?.let {
                drawCircle(color = color, style = Fill)
            }
            selectedStrokeColor?.let {
                drawCircle(color = selectedStrokeColor, style = Stroke())
            }
        }
        // The label's own semantics are cleared so the day is not read twice. The Box already
        // carries accessibilityLabel.
        Text(
            modifier = Modifier
                .width(viewRadius)
                .clearAndSetSemantics {},
            text = day.label,
            textAlign = TextAlign.Center,
            style = ovalStyle,
        )
    }
}
