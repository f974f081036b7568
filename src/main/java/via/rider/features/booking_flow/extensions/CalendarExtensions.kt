package via.rider.features.booking_flow.extensions

import java.util.Calendar
import java.util.Date
import via.rider.components.timepicker.timeslots.DayOfWeek

/**
 * A copy of this calendar set to [date].
 */
fun Calendar.withTime(date: Date): Calendar = (clone() as Calendar).apply { time = date }

/**
 * Sets this calendar to the last millisecond of [date]'s day and returns it.
 */
fun Calendar.toEndOfDay(date: Date): Calendar = apply {
    time = date
    set(Calendar.HOUR_OF_DAY, 23)
    set(Calendar.MINUTE, 59)
    set(Calendar.SECOND, 59)
    set(Calendar.MILLISECOND, 999)
}

/**
 * A copy at the end of this calendar's day: a recurring series ends after that day's rides.
 */
fun Calendar.toRecurringEndDate(): Calendar = (clone() as Calendar).toEndOfDay(time)

/**
 * A copy cut to the minute, so a time and a timeslot of the same minute compare equal.
 */
fun Calendar.normalized(): Calendar = (clone() as Calendar).apply {
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

fun Calendar.toDayOfWeek(): DayOfWeek {
    val type = when (get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> DayOfWeek.DayType.Sunday
        Calendar.MONDAY -> DayOfWeek.DayType.Monday
        Calendar.TUESDAY -> DayOfWeek.DayType.Tuesday
        Calendar.WEDNESDAY -> DayOfWeek.DayType.Wednesday
        Calendar.THURSDAY -> DayOfWeek.DayType.Thursday
        Calendar.FRIDAY -> DayOfWeek.DayType.Friday
        else -> DayOfWeek.DayType.Saturday
    }
    return DayOfWeek(type.index, type.name.take(1), type.name, selected = true)
}
