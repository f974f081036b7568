/*
 * Lays out a ride's timeslot choices in a column, with a time picker on top and a recurring-ride
 * section below that animates in and out with the selection's visibility flag. Both children read
 * the same plan, selection and text style. They share one local expanded flag: the picker flips
 * it, and the recurring section clears it.
 */
package via.rider.features.booking_flow.ui.schedule

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

import com.pelvevan.design_system.AppTheme

import via.rider.features.booking_flow.ui.schedule.entities.RideScheduleSelection
import via.rider.features.booking_flow.ui.schedule.entities.TimeslotMethodPlan

@Composable
fun TimeslotOptionsView(
    timeslotMethodPlan: TimeslotMethodPlan,
    rideScheduleSelection: RideScheduleSelection,
    isEnabled: Boolean,
    timePickerTextStyle: TextStyle,
    callbacks: RecurringScheduleCallbacks?,
) {
    // Starts expanded and lives only in this composition, so it resets to true whenever the view
    // re-enters composition.
    var isOptionsVisible by remember { mutableStateOf(true) }

    Column(
        modifier = Modifier.padding(top = AppTheme.dimensions.spacing),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The expanded flag arrives as showStartTime; isEnabled is passed only to the recurring
        // section.
        TimeslotOptionsTimePickerView(
            timeslotMethodPlan = timeslotMethodPlan,
            timePickerTextStyle = timePickerTextStyle,
            rideScheduleSelection = rideScheduleSelection,
            showStartTime = isOptionsVisible,
            isSingleTimeslot = timeslotMethodPlan.isPredeterminedSingleTimeslot,
            onClickExpandToggle = { isOptionsVisible = !isOptionsVisible },
            callbacks = callbacks
        )
        AnimatedVisibility(
            visible = rideScheduleSelection.recurringRideSelection.isVisible
        ) {
            // Notifies the callbacks and collapses the options
            val hideOptions = remember(callbacks) {
                {
                    // When callbacks is null the call is skipped, but the options still collapse.
                    callbacks?.onRecurringRideToggled()
                    isOptionsVisible = false
                }
            }
            // Because hideOptions is remembered with callbacks as its key, a new callbacks object
            // gives this view a fresh lambda.
            TimeslotOptionsRecurringRideView(
                timeslotMethodPlan,
                rideScheduleSelection,
                timePickerTextStyle,
                isEnabled,
                hideOptions,
                callbacks,
            )
        }
    }
}
