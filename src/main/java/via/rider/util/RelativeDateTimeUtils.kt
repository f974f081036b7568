/*
 * Turns a timestamp into a localized phrase saying how far ahead of now it lies, in the largest
 * unit, from years down to minutes, whose whole count is positive. The detailed formatter puts
 * both instants in one zone, tries each unit in descending order and returns at the first positive
 * count. It picks a plural resource by short or long, lowercase or title case and, for minutes
 * only, min or minutes wording. Timestamps no more than the minute threshold ahead yield the now
 * string; with the default threshold this includes past ones.
 */
package via.rider.util

import android.content.Context
import android.text.format.DateUtils
import hinwech.neumunster.R
import kotlin.jvm.JvmStatic
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Months
import org.joda.time.Weeks
import org.joda.time.Years

object RelativeDateTimeUtils {
    /**
     * Min selects the abbreviated minute plural family; it affects only the minutes unit.
     */
    enum class MinutesFormat {
        Min, Minutes,
    }

    enum class TimeFormat {
        Long, Short,
    }

    enum class CaseFormat {
        TitleCase, Lowercase,
    }

    /**
     * Uses the default zone, long title-case text, full minutes wording and a zero threshold, so
     * anything not at least one whole minute ahead reads as now.
     */
    @JvmStatic
    fun formatRelativeTime(context: Context, timestamp: Long): String {
        return formatRelativeTimeDetailed(context = context, timestamp = timestamp)
    }

    @JvmStatic
    fun formatRelativeTimeDetailed(
        context: Context,
        timestamp: Long,
        timeZone: String? = null,
        timeFormat: TimeFormat = TimeFormat.Long,
        minutesFormat: MinutesFormat = MinutesFormat.Minutes,
        nowThresholdInMinutes: Int = 0,
        caseFormat: CaseFormat = CaseFormat.TitleCase,
    ): String {
        // A null zone ID gives Joda's default zone.
        val dateTimeZone = DateTimeZone.forID(timeZone)
        val currentTime = DateTime(System.currentTimeMillis()).withZone(dateTimeZone)
        val timeStamp = DateTime(timestamp).withZone(dateTimeZone)
        val isShort = timeFormat == TimeFormat.Short
        val isLowercase = caseFormat == CaseFormat.Lowercase

        // Joda counts only completed units, so 13 months ahead gives 1 and returns one year; past
        // timestamps give negative counts and skip every unit branch.
        with(Years.yearsBetween(currentTime, timeStamp).years) {
            if (this > 0) {
                val resId =
                    if (isShort && isLowercase) R.plurals.numberOfYearsShortLowercase
                    else if (isShort) R.plurals.numberOfYearsShort
                    else if (isLowercase) R.plurals.numberOfYearsLowercase
                    else R.plurals.numberOfYears
                // The count both picks the plural form and fills the format argument.
                return context.resources.getQuantityString(resId, this, this)
            }
        }

        with(Months.monthsBetween(currentTime, timeStamp).months) {
            if (this > 0) {
                val resId = if (isShort && isLowercase) R.plurals.numberOfMonthsShortLowercase
                else if (isShort) R.plurals.numberOfMonthsShort
                else if (isLowercase) R.plurals.numberOfMonthsLowercase
                else R.plurals.numberOfMonths
                return context.resources.getQuantityString(resId, this, this)
            }
        }

        with(Weeks.weeksBetween(currentTime, timeStamp).weeks) {
            if (this > 0) {
                val resId = if (isShort && isLowercase) R.plurals.numberOfWeeksShortLowercase
                else if (isShort) R.plurals.numberOfWeeksShort
                else if (isLowercase) R.plurals.numberOfWeeksLowercase
                else R.plurals.numberOfWeeks
                return context.resources.getQuantityString(resId, this, this)
            }
        }

        with(
            Days.daysBetween(currentTime, timeStamp).days
        ) {
            // The check uses elapsed 24-hour periods, but the displayed count uses calendar days.
            // From 22:00, a timestamp at 01:00 two days later is 27 hours ahead: 1 elapsed day but
            // 2 calendar days, so it shows 2 days. A timestamp 5 hours ahead gives 0 elapsed days
            // and falls through to hours.
            if (this > 0) {
                val resId = if (isShort && isLowercase) R.plurals.numberOfDaysShortLowercase
                else if (isShort) R.plurals.numberOfDaysShort
                else if (isLowercase) R.plurals.numberOfDaysLowercase
                else R.plurals.numberOfDays
                val currentTimeZero = currentTime.withTimeAtStartOfDay()
                val timestampZero = timeStamp.withTimeAtStartOfDay()
                return context.resources.getQuantityString(
                    resId,
                    Days.daysBetween(currentTimeZero, timestampZero).days,
                    Days.daysBetween(currentTimeZero, timestampZero).days
                )
            }
        }

        with(Hours.hoursBetween(currentTime, timeStamp).hours) {
            if (this > 0) {
                val resId = if (isShort && isLowercase) R.plurals.numberOfHoursShortLowercase
                else if (isShort) R.plurals.numberOfHoursShort
                else if (isLowercase) R.plurals.numberOfHoursLowercase
                else R.plurals.numberOfHours
                return context.resources.getQuantityString(resId, this, this)
            }
        }

        // With a threshold of 5, a timestamp 4 minutes ahead shows now and one 6 minutes ahead
        // shows 6 minutes.
        with(Minutes.minutesBetween(currentTime, timeStamp).minutes) {
            if (this > nowThresholdInMinutes) {
                val isMin = minutesFormat == MinutesFormat.Min

                // Combined flags are tested before single ones, so each of the eight flag
                // combinations maps to exactly one resource.
                val resId = if (isShort && isMin && isLowercase) R.plurals.numberOfMinShortLowercase
                else if (isShort && isMin) R.plurals.numberOfMinShort
                else if (isShort && isLowercase) R.plurals.numberOfMinutesShortLowercase
                else if (isShort) R.plurals.numberOfMinutesShort
                else if (isMin && isLowercase) R.plurals.numberOfMinLowercase
                else if (isMin) R.plurals.numberOfMin
                else if (isLowercase) R.plurals.numberOfMinutesLowercase
                else R.plurals.numberOfMinutes
                return context.resources.getQuantityString(resId, this, this)
            } else if (this <= nowThresholdInMinutes) {
                return context.resources.getString(R.string.scheduler_now)
            }
        }

        return DateUtils.getRelativeTimeSpanString(
            timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
            0
        ).toString()
    }
}
