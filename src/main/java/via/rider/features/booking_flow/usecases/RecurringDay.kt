package via.rider.features.booking_flow.usecases

import java.util.Calendar
import via.rider.components.timepicker.timeslots.DayOfWeek

/**
 * Representing a day for the picker to show under recurring
 */
data class RecurringDay(

    val day: Calendar,

    /**
     * The displayed day's label
     */
    val label: String,

    /**
     * The displayed day's accessibility label
     */
    val accessibilityLabel: String,

    /**
     * Whether the day is disabled or active for the picker
     */
    val isSelectable: Boolean,

    /**
     * Optional type of the day
     */
    val dayType: DayOfWeek.DayType?
) {

    /**
     * Leaves out the Calendar, accessibility label and dayType to keep log lines short.
     */
    override fun toString(): String {
        return "RecurringDay(label=$label, isSelectable=$isSelectable)"
    }
}
