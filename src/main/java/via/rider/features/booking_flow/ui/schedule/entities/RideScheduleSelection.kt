/*
 * Captures the rider's schedule choices as timeslot method, day and time indices, plus
 * recurring-ride state, end-day options and optional button text.
 */
package via.rider.features.booking_flow.ui.schedule.entities

import via.rider.features.booking_flow.usecases.RecurringEnd
import via.rider.features.booking_flow.usecases.RecurringEndDay

data class RideScheduleSelection(
    val selectedTimeslotMethodIndex: Int,
    val selectedTimeslotDayIndex: Int,
    val selectedTimeslotTimeIndex: Int,
    val isRecurringRideSelectedByUser: Boolean,
    val recurringRideSelection: RecurringSelectionOption,
    val availableRecurringEndDays: List<RecurringEndDay>,
    val recurringEndDayDrawerSelection: RecurringEnd,
    val primaryButtonText: String?
) {

    /**
     * True only when recurrence is active and the user turned it on; disabled or hidden
     * availability overrides the choice.
     */
    val isRecurringRideActive: Boolean
        get() = recurringRideSelection.availability == RecurringRideAvailability.RecurringRideActive
                && isRecurringRideSelectedByUser

}
