/*
 * Builds locale-aware SimpleDateFormat instances for displaying dates. Each one joins, with
 * spaces, the current default locale's best patterns for the weekday, the day and month, and
 * either the time of day or the year.
 */
package via.rider.util

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {
    @JvmStatic
    fun dateTimeFormat(context: Context): SimpleDateFormat {
        val currentLocale = Locale.getDefault()
        val dateFormat = DateFormat.getBestDateTimePattern(currentLocale, "dd MMM")
        // The time part follows the device's 12/24-hour setting, which is why only this method
        // needs a Context. getBestDateTimePattern then adapts the chosen skeleton to the locale.
        val hourFormat = if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a"
        val timeFormat = DateFormat.getBestDateTimePattern(currentLocale, hourFormat)
        val dayOfTheWeekFormat = DateFormat.getBestDateTimePattern(currentLocale, "EEE")
        return SimpleDateFormat("$dayOfTheWeekFormat $dateFormat $timeFormat", currentLocale)
    }

    @JvmStatic
    fun dateFormat(): SimpleDateFormat {
        val currentLocale = Locale.getDefault()
        val dateFormat = DateFormat.getBestDateTimePattern(currentLocale, "dd MMM")
        val dayOfTheWeekFormat = DateFormat.getBestDateTimePattern(currentLocale, "EEE")
        return SimpleDateFormat("$dayOfTheWeekFormat $dateFormat", currentLocale)
    }

    @JvmStatic
    fun dateTimeWithYearFormat(): SimpleDateFormat {
        val currentLocale = Locale.getDefault()
        val dateFormat = DateFormat.getBestDateTimePattern(currentLocale, "dd MMM")
        val timeFormat = "yyyy"
        // Despite the name timeFormat, the skeleton is a year, so the third part shows the year
        // and no time is shown.
        val yearFormat = DateFormat.getBestDateTimePattern(currentLocale, timeFormat)
        val dayOfTheWeekFormat = DateFormat.getBestDateTimePattern(currentLocale, "EEE")
        return SimpleDateFormat("$dayOfTheWeekFormat $dateFormat $yearFormat", currentLocale)
    }
}
