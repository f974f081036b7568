package via.rider.features.booking_flow.usecases

import java.util.Calendar

/**
 * Representing a day for the picker to show under the recurring end section
 */
data class RecurringEndDay(
    /**
     * The day of the recurring end
     */
    val day: Calendar,

    /**
     * The displayed recurring end's label
     */
    val label: String
) {

    /**
     * Prints the label under the name "day"; the Calendar is not shown.
     */
    override fun toString(): String {
        return "RecurringEndDay(day=$label)"
    }
}
