/*
 * Renders a collapsible section for choosing a timeslot's day and start time. The header shows the
 * current selection as "day, time", and the body shows either a single tap-to-set view or two
 * side-by-side wheel pickers. No selection state is kept here: wheel changes go out through the
 * optional callbacks, and the shown selection comes back in through the day and time indices of
 * RideScheduleSelection. Those indices must be valid positions in the plan's availableDays and
 * availableTimes, because both the header and the wheel labels index those lists directly.
 */
package via.rider.features.booking_flow.ui.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexWheelPickerSimple

import hinwech.neumunster.R

import via.rider.features.booking_flow.ui.common.ExpandableSection
import via.rider.features.booking_flow.ui.common.ExpandableSectionHeader
import via.rider.features.booking_flow.ui.schedule.entities.RideScheduleSelection
import via.rider.features.booking_flow.ui.schedule.entities.TimeslotMethodPlan
import via.rider.features.booking_flow.usecases.TimeslotDay
import via.rider.features.booking_flow.usecases.TimeslotTime

/**
 * With isSingleTimeslot set, the section is expanded whatever showStartTime says. Toggle taps are
 * only reported through onClickExpandToggle, so the caller decides whether showStartTime changes.
 */
@Composable
fun TimeslotOptionsTimePickerView(
    timeslotMethodPlan: TimeslotMethodPlan,
    timePickerTextStyle: TextStyle,
    rideScheduleSelection: RideScheduleSelection,
    showStartTime: Boolean,
    isSingleTimeslot: Boolean,
    onClickExpandToggle: () -> Unit,
    callbacks: RecurringScheduleCallbacks?
) {
    // The suffix is resolved here, in composable scope, because the plain formatting helpers below
    // cannot call stringResource themselves.
    val talkbackSelected = stringResource(R.string.talkback_selected)
    val availableDays = timeslotMethodPlan.availableDays
    val availableTimes = timeslotMethodPlan.availableTimes

    ExpandableSection(
        modifier = Modifier.padding(horizontal = AppTheme.dimensions.horizontalPadding),
        isExpanded = showStartTime || isSingleTimeslot,
        onClickExpandToggle = onClickExpandToggle,
        header = { TimeslotSummary(showStartTime, timeslotMethodPlan, rideScheduleSelection, isSingleTimeslot) },
        content = {
            TimePickerWheels(
                isSingleTimeslot,
                timeslotMethodPlan,
                rideScheduleSelection,
                callbacks,
                availableDays,
                timePickerTextStyle,
                talkbackSelected,
                availableTimes
            )
        }
    )
}

/**
 * In single-timeslot mode, expanded and subtitle are both passed as null, so the header gets only
 * the title; otherwise expanded mirrors showStartTime.
 */
@Composable
private fun TimeslotSummary(
    showStartTime: Boolean,
    timeslotMethodPlan: TimeslotMethodPlan,
    rideScheduleSelection: RideScheduleSelection,
    isSingleTimeslot: Boolean
) {
    ExpandableSectionHeader(
        expanded = if (!isSingleTimeslot) showStartTime else null,
        title = buildTimeslotSummary(timeslotMethodPlan, rideScheduleSelection),
        subtitle = if (!isSingleTimeslot) timeslotMethodPlan.timeslotTimePickerSubtitle else null
    )
}

@Composable
private fun TimePickerWheels(
    isSingleTimeslot: Boolean,
    timeslotMethodPlan: TimeslotMethodPlan,
    rideScheduleSelection: RideScheduleSelection,
    callbacks: RecurringScheduleCallbacks?,
    availableDays: List<TimeslotDay>,
    timePickerTextStyle: TextStyle,
    talkbackSelected: String,
    availableTimes: List<TimeslotTime>
) {
    // A single timeslot replaces both wheels with the tap view, which receives the plan, the
    // selection and the callbacks unchanged.
    if (isSingleTimeslot) {
        TapForTimePickerAccessibilitySetStartTimeView(
            timeslotMethodPlan,
            rideScheduleSelection,
            callbacks,
        )
    } else {
        // Each wheel takes weight 1f, so the day and time pickers split the row width equally and
        // show three items at a time.
        Column(modifier = Modifier.wrapContentHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // day picker
                PlexWheelPickerSimple(
                    modifier = Modifier.weight(1f),
                    itemCount = availableDays.size,
                    selectedIndex = rideScheduleSelection.selectedTimeslotDayIndex, onItemSelected = { index, isUserInitiated ->
                        onFirstItemSelected(
                            callbacks,
                            index,
                            isUserInitiated
                        )
                    }, visibleCount = 3, style = timePickerTextStyle,
                    getItemText = { index -> firstItemLabel(availableDays, index) },
                    selectedItemContentDescription = { text -> formatFirstItemText(talkbackSelected, text) }
                )

                // time picker
                PlexWheelPickerSimple(
                    modifier = Modifier.weight(1f),
                    itemCount = availableTimes.size,
                    selectedIndex = rideScheduleSelection.selectedTimeslotTimeIndex, onItemSelected = { index, isUserInitiated ->
                        onSecondItemSelected(
                            callbacks,
                            index,
                            isUserInitiated
                        )
                    }, visibleCount = 3, style = timePickerTextStyle,
                    getItemText = { index -> secondItemLabel(availableTimes, index) },
                    selectedItemContentDescription = { text -> formatSecondItemText(talkbackSelected, text) }
                )
            }
            // The divider is drawn only while a recurring ride is active.
            if (rideScheduleSelection.isRecurringRideActive) {
                PlexDivider()
            }
        }
    }
}

/**
 * Passes both the index and isUserInitiated on. When callbacks is null the change is dropped, and
 * the wheel keeps showing whatever rideScheduleSelection holds.
 */
private fun onFirstItemSelected(
    callbacks: RecurringScheduleCallbacks?,
    index: Int,
    isUserInitiated: Boolean
) {
    callbacks?.onRideScheduleDatePickerSelected(index, isUserInitiated)
}

/**
 * The label function receives the same element it is called on. An index outside availableDays
 * throws.
 */
private fun firstItemLabel(availableDays: List<TimeslotDay>, index: Int) = availableDays[index].label(availableDays[index])
/**
 * With a label "Mon" and a talkbackSelected of "selected", the result is "Mon selected".
 */
private fun formatFirstItemText(
    talkbackSelected: String,
    text: String
) = "$text $talkbackSelected"

/**
 * Unlike the day handler, this one passes only the index, so isUserInitiated never reaches
 * onRideScheduleTimePickerSelected.
 */
private fun onSecondItemSelected(
    callbacks: RecurringScheduleCallbacks?,
    index: Int,
    isUserInitiated: Boolean
) { callbacks?.onRideScheduleTimePickerSelected(index) }

/**
 * The label function is called on the element with that same element as its argument. An index
 * outside availableTimes throws.
 */
private fun secondItemLabel(availableTimes: List<TimeslotTime>, index: Int) =
    availableTimes[index].label(availableTimes[index])

private fun formatSecondItemText(
    talkbackSelected: String,
    text: String
) = "$text $talkbackSelected"

/**
 * For day index 1 and time index 0, this joins the label of availableDays[1], a comma and space,
 * and the label of availableTimes[0], for example "Tue, 9:00". An empty list or an out-of-range
 * index throws while the header is composed.
 */
private fun buildTimeslotSummary(
    timeslotMethodPlan: TimeslotMethodPlan,
    rideScheduleSelection: RideScheduleSelection
): String =
    "${timeslotMethodPlan.availableDays[rideScheduleSelection.selectedTimeslotDayIndex].label(
        timeslotMethodPlan.availableDays[rideScheduleSelection.selectedTimeslotDayIndex])}, ${timeslotMethodPlan.availableTimes[rideScheduleSelection.selectedTimeslotTimeIndex].label(
        timeslotMethodPlan.availableTimes[rideScheduleSelection.selectedTimeslotTimeIndex])}"
