package via.rider.features.booking_flow.usecases

import java.util.Date

/**
 * One time choice within a TimeslotDay, with its window length in seconds; toString builds its
 * text from the label function.
 */
data class TimeslotTime(
    val day: TimeslotDay,
    val dateTime: Date,
    val timeWindowInSeconds: Long,
    val isNow: Boolean,
    val label: (timeslotTime: TimeslotTime) -> String
) {
    override fun toString(): String =
        "TimeslotTime(dateTime=" + label(this) + "), timeWindowInSeconds=" + timeWindowInSeconds + ")"
}
