package via.rider.util

import java.text.DateFormat
import java.util.Date

/** Times of day in the default locale's short form ("9:30 AM" or "09:30"), and ranges of them. */
object TimeFormatter {
    @JvmStatic
    fun formatTime(date: Date): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(date)

    @JvmStatic
    fun formatTimeRange(start: Date, end: Date): String = "${formatTime(start)} - ${formatTime(end)}"
}
