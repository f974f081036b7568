/*
 * Builds the seven RecurringDay entries of one week, in order from the locale's first day of week.
 * Each entry holds that day's Calendar, a short label and an accessibility label from the two
 * formatters, its DayType, and a selectable flag decided by the caller's validator.
 */
package via.rider.features.booking_flow.mapper

import javax.inject.Inject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import via.rider.components.timepicker.timeslots.DayOfWeek
import via.rider.features.booking_flow.extensions.withTime
import via.rider.features.booking_flow.usecases.RecurringDay

class WeekDaysMapper @Inject constructor() {

    companion object {
        /**
         * "EEEEE" formats the narrow weekday form, such as "M" for Monday in English, while "EEEE"
         * gives the full name.
         */
        private val narrowDayFormat = SimpleDateFormat("EEEEE", Locale.getDefault())
        private val fullDayFormat = SimpleDateFormat("EEEE", Locale.getDefault())
    }

    fun buildWeekDays(
        dayFormatter: DateFormat = narrowDayFormat,
        accessibilityDayFormatter: DateFormat = fullDayFormat,
        isDaySelectableValidator: (DayOfWeek.DayType) -> Boolean
    ): List<RecurringDay> {
        val result = ArrayList<RecurringDay>(7)
        for (i in 0 until 7) {
            val instance = Calendar.getInstance()
            // Moves to the first day of the current week, then adds i days, so with Monday first,
            // i = 6 yields Sunday.
            instance[Calendar.DAY_OF_WEEK] = instance.firstDayOfWeek
            instance.add(Calendar.DAY_OF_WEEK, i)

            val calendar = instance.withTime(instance.time)

            val dayType = toDayType(calendar)
            val label = dayFormatter.format(calendar.time)
            val accessibilityLabel = accessibilityDayFormatter.format(calendar.time)
            // A day with no DayType is never selectable.
            val isDaySelectable = dayType?.let {
                isDaySelectableValidator(it)
            } ?: false

            result.add(
                RecurringDay(
                    calendar,
                    label,
                    accessibilityLabel,
                    isDaySelectable,
                    dayType
                )
            )
        }
        return result
    }

    /**
     * Returns null for any value outside Calendar's seven weekday constants.
     */
    private fun toDayType(calendar: Calendar) = when (calendar[Calendar.DAY_OF_WEEK]) {
        Calendar.SUNDAY -> DayOfWeek.DayType.Sunday
        Calendar.MONDAY -> DayOfWeek.DayType.Monday
        Calendar.TUESDAY -> DayOfWeek.DayType.Tuesday
        Calendar.WEDNESDAY -> DayOfWeek.DayType.Wednesday
        Calendar.THURSDAY -> DayOfWeek.DayType.Thursday
        Calendar.FRIDAY -> DayOfWeek.DayType.Friday
        Calendar.SATURDAY -> DayOfWeek.DayType.Saturday
        else -> null
    }
}
