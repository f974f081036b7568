package via.rider.features.booking_flow.usecases

import java.util.Calendar

/**
 * Pairs a calendar day with a label function. timeslotTimes must be assigned before it is read.
 */
data class TimeslotDay(
    val day: Calendar,
    val label: (day: TimeslotDay) -> String
) {
    lateinit var timeslotTimes: List<TimeslotTime>

    override fun toString(): String = "TimeslotDay(day=" + label(this)
}
