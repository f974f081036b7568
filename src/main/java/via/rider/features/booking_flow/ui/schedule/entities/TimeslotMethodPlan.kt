package via.rider.features.booking_flow.ui.schedule.entities

import via.rider.features.booking_flow.usecases.RecurringEndDay
import via.rider.features.booking_flow.usecases.TimeslotDay
import via.rider.features.booking_flow.usecases.TimeslotTime
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType

/**
 * One plan per timeslot method. The saver picks a plan by selectedPlanIndex and a time from
 * availableTimes by selectedTimeIndex, so the list order must match those indexes.
 */
data class TimeslotMethodPlan(

    /**
     * The internal timeslot method name
     */
    val timeslotMethodName: String?,

    /**
     * Whether the ride Now option should be displayed or not
     */
    val isShowNowTimestampAllowed: Boolean,

    /**
     * Formatting type that should be used for the displayed timeslot
     */
    val timeslotFormatType: TimeslotFormatType?,

    /**
     * Whether the plan consists of a single predetermined timeslot
     */
    val isPredeterminedSingleTimeslot: Boolean,

    /**
     * The ability to schedule recurring rides indefinitely
     */
    val isAllowEmptyEndDateTimestamp: Boolean,

    /**
     * The displayed timeslot's label
     */
    val timeslotTitle: String,

    /**
     * Subtitle text of the time picker
     */
    val timeslotTimePickerSubtitle: String?,

    /**
     * Text of the prescheduled selection button
     */
    val prescheduledSelectionButtonText: String?,

    /**
     * All days that can be picked for this timeslot or recurring option
     */
    val availableDays: List<TimeslotDay>,

    /**
     * All times that can be picked for this timeslot or recurring option
     */
    val availableTimes: List<TimeslotTime>,

    /**
     * The recurring selection options
     */
    val recurringSelectionType: RecurringSelectionType,

    /**
     * All possible choices for the recurring end
     */
    val allRecurringEndDays: List<RecurringEndDay>,

    /**
     * Whether the recurring disclaimer should be shown
     */
    val shouldShowRecurringDisclaimer: Boolean,

    /**
     * Number of days ahead from which recurring rides are not allowed
     */
    val daysAheadToPreventRecurringRides: Int?
) {

    /**
     * Prints only the method name, so log lines leave out the day and time lists and the display
     * texts.
     */
    override fun toString(): String {
        return "TimeslotMethodPlan (timeslotMethodName=$timeslotMethodName)"
    }
}
