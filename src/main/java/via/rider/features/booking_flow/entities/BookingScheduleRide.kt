/*
 * Bundles the schedule plan, the rider's current selection, an accessibility flag and a composable
 * text style for the time picker.
 */
package via.rider.features.booking_flow.entities

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import via.rider.features.booking_flow.ui.schedule.entities.RideScheduleSelection
import via.rider.features.booking_flow.ui.schedule.entities.RideSchedulePlan

data class BookingScheduleRide(
    val rideSchedulePlan: RideSchedulePlan,
    val rideScheduleSelection: RideScheduleSelection,
    val isAccessibilityMode: Boolean,
    val timePickerTextStyle : @Composable () -> TextStyle
) {
    /**
     * Prints only the selection, leaving out the plan, the flag and the composable lambda.
     */
    override fun toString(): String {
        return "BookingScheduleRide(rideScheduleSelection = $rideScheduleSelection)"
    }
}
