package via.rider.components.timepicker.timeslots

import java.io.Serializable
import java.util.Date
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType

/**
 * A ride time the rider picked: the slot (start and end; none means now) with its label, and for a
 * recurring series its type, days and end date.
 */
class RideSchedule @JvmOverloads constructor(
    var startTime: Date? = null,
    var endTime: Date? = null,
    var recurringEndDate: Date? = null,
    var formattedTime: String? = null,
    var recurringSeriesType: RecurringType? = RecurringType.OT,
    var timeSlotFormatType: TimeslotFormatType? = null,
    var recurringDays: List<DayOfWeek>? = null,
) : Serializable, Cloneable {
    /** How far the shown time lies after the slot start, in ms (half the slot for median slots). */
    var timeSlotsOffset: Long = 0

    /** A series other than a one-time ride. */
    val isRecurring: Boolean get() = recurringSeriesType != null && recurringSeriesType != RecurringType.OT

    /** The recurring days by their names, as requests send them. */
    fun getRecurringDaysNames(): List<String>? = recurringDays?.mapNotNull { day -> day.index?.let { DayOfWeek.getDayNameById(it) } }

    public override fun clone(): RideSchedule =
        RideSchedule(startTime?.clone() as Date?, endTime?.clone() as Date?, recurringEndDate?.clone() as Date?, formattedTime,
            recurringSeriesType, timeSlotFormatType, recurringDays?.toList()).also { it.timeSlotsOffset = timeSlotsOffset }

    override fun toString(): String =
        "RideSchedule(startTime=$startTime, endTime=$endTime, recurringEndDate=$recurringEndDate, formattedTime=$formattedTime, " +
            "recurringSeriesType=$recurringSeriesType, timeSlotFormatType=$timeSlotFormatType, recurringDays=$recurringDays)"
}
