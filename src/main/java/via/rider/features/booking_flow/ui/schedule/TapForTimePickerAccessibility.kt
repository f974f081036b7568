/*
 * Offers accessibility entry points for schedule choices: each public composable draws a
 * full-width text button that opens platform date or time dialogs on the hosting activity when
 * tapped. The recurring-end button shows one date dialog bounded by the first and last available
 * end days and reports the chosen day through onScheduleDateChanged. The start-time button chains
 * a date dialog bounded by the first and last timeslots into a time dialog, then reports through
 * setSelectedTimeForAccessibility. Each dialog works on its own Calendar seeded from an initial
 * Date, so fields the user does not pick carry over from that Date. If a bound or initial value is
 * missing, no dialog opens.
 */
package via.rider.features.booking_flow.ui.schedule

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.format.DateFormat
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R
import java.util.Calendar
import java.util.Date
import via.rider.features.booking_flow.ui.schedule.entities.RideScheduleSelection
import via.rider.features.booking_flow.ui.schedule.entities.TimeslotMethodPlan
import via.rider.util.findFragmentActivity

/**
 * Bridges the date step to the time step: the picked day, which still carries the initial time of
 * day, becomes the time dialog's starting value.
 */
private fun onDatePicked(
    activity: Activity,
    onDateSelected: (Date) -> Unit,
    daySelected: Date,
) {
    showTimePicker(daySelected, activity, onDateSelected)
}

private fun showDatePicker(
    activity: Activity,
    startTime: Date,
    endTime: Date,
    initialTime: Date,
    onDateSelected: (Date) -> Unit,
) {
    // The calendar keeps the time of day of initialTime, so a pick changes only year, month and
    // day; with an initial time of 14:30, choosing a day yields 14:30 on that day.
    val calendar = Calendar.getInstance()
    calendar.time = initialTime
    val datePickerDialog =
        DatePickerDialog(
            activity,
            R.style.AppDialogStyle,
            { _, year, month, day ->
                applyPickedDate(calendar, onDateSelected, year, month, day)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
        )
    // The bounds are the epoch milliseconds of the earliest and latest allowed entries and
    // restrict which days can be chosen.
    datePickerDialog.datePicker.minDate = startTime.time
    datePickerDialog.datePicker.maxDate = endTime.time
    datePickerDialog.show()
}

private fun applyPickedDate(
    calendar: Calendar,
    onDateSelected: (Date) -> Unit,
    year: Int,
    month: Int,
    day: Int,
) {
    // DatePickerDialog delivers a zero-based month, matching Calendar.MONTH, so it is set without
    // adjustment.
    calendar.set(Calendar.YEAR, year)
    calendar.set(Calendar.MONTH, month)
    calendar.set(Calendar.DAY_OF_MONTH, day)
    onDateSelected(calendar.time)
}

/**
 * Hour and minute start from initialTime, and the dialog follows the device's 12- or 24-hour
 * setting.
 */
private fun showTimePicker(
    initialTime: Date,
    activity: Activity,
    onDateSelected: (Date) -> Unit,
) {
    val calendar = Calendar.getInstance()
    calendar.time = initialTime
    TimePickerDialog(
        activity,
        R.style.AppDialogStyle,
        { _, hour, minute ->
            applyPickedTime(calendar, onDateSelected, hour, minute)
        },
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        DateFormat.is24HourFormat(activity),
    ).show()
}

private fun applyPickedTime(
    calendar: Calendar,
    onDateSelected: (Date) -> Unit,
    hour: Int,
    minute: Int,
) {
    // Only hour and minute are overwritten, so seconds stay those of the initial time: 09:15:42
    // with 10:00 picked becomes 10:00:42.
    calendar.set(Calendar.HOUR_OF_DAY, hour)
    calendar.set(Calendar.MINUTE, minute)
    onDateSelected(calendar.time)
}

/**
 * With null callbacks the dialog still opens, but the chosen day is dropped.
 */
@Composable
fun TapForTimePickerAccessibilitySetEndRecurringTimeView(
    rideScheduleSelection: RideScheduleSelection,
    callbacks: RecurringScheduleCallbacks?,
) {
    TapForTimePickerAccessibilityView(stringResource(R.string.tap_to_set_date)) { activity ->
        openRecurringDatePicker(rideScheduleSelection, callbacks, activity)
    }
}

private fun openRecurringDatePicker(
    rideScheduleSelection: RideScheduleSelection,
    callbacks: RecurringScheduleCallbacks?,
    activity: Activity,
) {
    showRecurringDatePicker(activity, rideScheduleSelection) { notifyEndTimeSelected(callbacks, it) }
}

private fun notifyEndTimeSelected(
    callbacks: RecurringScheduleCallbacks?,
    it: Date,
) {
    callbacks?.onScheduleDateChanged(it)
}

/**
 * Runs the date-then-time chain and hands the final Date to the callbacks, if any.
 */
@Composable
fun TapForTimePickerAccessibilitySetStartTimeView(
    timeslotPlan: TimeslotMethodPlan,
    rideScheduleSelection: RideScheduleSelection,
    callbacks: RecurringScheduleCallbacks?,
) {
    TapForTimePickerAccessibilityView(stringResource(R.string.tap_to_set_time)) { activity ->
        openStartTimePicker(timeslotPlan, rideScheduleSelection, callbacks, activity)
    }
}

private fun openStartTimePicker(
    timeslotPlan: TimeslotMethodPlan,
    rideScheduleSelection: RideScheduleSelection,
    callbacks: RecurringScheduleCallbacks?,
    activity: Activity,
) {
    showTimeslotDatePicker(activity, timeslotPlan, rideScheduleSelection) { notifyStartTimeSelected(callbacks, it) }
}

private fun notifyStartTimeSelected(
    callbacks: RecurringScheduleCallbacks?,
    it: Date,
) {
    callbacks?.setSelectedTimeForAccessibility(it)
}

/**
 * The Box carries the click, role and minimum height, and the Text is only the visible label
 * centered inside it.
 */
@Composable
private fun TapForTimePickerAccessibilityView(
    label: String,
    onSetTime: (Activity) -> Unit,
) {
    val context = LocalContext.current
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .semantics {
                    // Marks the box as a button so accessibility services announce it as
                    // actionable.
                    role = Role.Button
                }.clickable {
                    // Dialogs need an activity, so when no fragment activity is found the tap does
                    // nothing.
                    context.findFragmentActivity()?.let(onSetTime)
                }.heightIn(min = AppTheme.dimensions.minTapTargetHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = label,
            modifier = Modifier.align(Alignment.Center),
            color = AppTheme.colors.labelText,
            style = AppTheme.typography.label,
            textAlign = TextAlign.Center,
        )
    }
}

private fun showRecurringDatePicker(
    activity: Activity,
    rideScheduleSelection: RideScheduleSelection,
    onDateSelected: (Date) -> Unit,
) {
    // The first entry serves as the earliest selectable day and the last as the latest, and an
    // empty list gives null for both.
    val startTime = rideScheduleSelection.availableRecurringEndDays.firstOrNull()?.day?.time
    val endTime = rideScheduleSelection.availableRecurringEndDays.lastOrNull()?.day?.time
    // The drawer's index picks the initial day, and an index outside the list yields null.
    val selectedDateInitialTime =
        rideScheduleSelection.availableRecurringEndDays.getOrNull(rideScheduleSelection.recurringEndDayDrawerSelection.index)?.day?.time
    // Any missing value means no dialog is shown and no callback fires.
    if (startTime == null || endTime == null || selectedDateInitialTime == null) {
        return
    }

    showDatePicker(
        activity = activity,
        startTime = startTime,
        endTime = endTime,
        initialTime = selectedDateInitialTime,
        onDateSelected = onDateSelected,
    )
}

// Picks a day first, then the time on that day.
private fun showTimeslotDatePicker(
    activity: Activity,
    timeslotPlan: TimeslotMethodPlan,
    rideScheduleSelection: RideScheduleSelection,
    onTimeSelected: (Date) -> Unit,
) {
    val startTime = timeslotPlan.availableTimes.firstOrNull()?.dateTime
    val endTime = timeslotPlan.availableTimes.lastOrNull()?.dateTime
    // selectedTimeslotTimeIndex chooses the timeslot that seeds both dialogs, and an out-of-range
    // index yields null.
    val selectedRideTime = timeslotPlan.availableTimes.getOrNull(rideScheduleSelection.selectedTimeslotTimeIndex)?.dateTime

    if (startTime == null || endTime == null || selectedRideTime == null) {
        return
    }

    // onTimeSelected fires only after both the date and the time dialogs are confirmed, because
    // the picked day goes to onDatePicked, which opens the time dialog.
    showDatePicker(
        activity = activity,
        startTime = startTime,
        endTime = endTime,
        initialTime = selectedRideTime,
        onDateSelected = { onDatePicked(activity, onTimeSelected, it) },
    )
}
