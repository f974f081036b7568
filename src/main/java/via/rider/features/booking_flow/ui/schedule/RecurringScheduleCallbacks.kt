/*
 * Callbacks the schedule step's views invoke as the rider opens the schedule, moves the timeslot,
 * date and time pickers, and toggles and configures recurrence and its end day. The two Date
 * variants take a picked date directly rather than an index.
 */
package via.rider.features.booking_flow.ui.schedule

import java.util.Date
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.RecurringDay

/**
 * What the schedule step's views report back.
 */
interface RecurringScheduleCallbacks {
    fun onScheduleOpened(bookingFlowEntrypoint: BookingFlowEntrypoint)
    fun onSelectedTimeslotChange(timeslotIndex: Int)
    fun onRideScheduleDatePickerSelected(dayIndex: Int, isScrollInProgress: Boolean)
    fun onRideScheduleTimePickerSelected(timeIndex: Int)
    fun onRecurringRideToggled()
    fun onRecurringOptionSelected(selectedRecurringOptionIndex: Int)
    fun onRecurringDayChanged(recurringDay: RecurringDay)
    fun onRepeatEndToggled()
    fun onEndDaySelected(endDayIndex: Int)
    fun onScheduleDateChanged(selection: Date)
    fun setSelectedTimeForAccessibility(selection: Date)
}
