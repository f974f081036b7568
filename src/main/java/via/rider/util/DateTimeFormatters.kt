/*
 * Builds SimpleDateFormat instances for the app's date and time displays. Each pattern starts as a
 * skeleton, and DateFormat.getBestDateTimePattern adapts it to the current default locale.
 * createFormat also chooses between a skeleton's 24-hour and 12-hour form from the device clock
 * setting. Functions without a Context argument use the ViaRiderApplication instance for that
 * check. Every call builds a fresh formatter, so a locale change affects only formatters made
 * afterwards.
 */
package via.rider.util

import android.content.Context
import android.text.format.DateFormat

import java.text.SimpleDateFormat
import java.util.Locale

import via.rider.ViaRiderApplication

/**
 * Utility class for consistent formatting of Date objects to String
 */

object DateTimeFormatters {

    /**
     * Always 12-hour, whatever the device clock setting; timeFormat24h is the fixed 24-hour
     * counterpart.
     */
    @JvmStatic
    fun timeFormat12h(): SimpleDateFormat {
        val locale = Locale.getDefault()
        val format = DateFormat.getBestDateTimePattern(locale, "hh:mm a")
        return SimpleDateFormat(format, locale)
    }

    @JvmStatic
    fun timeFormat24h(): SimpleDateFormat {
        val locale = Locale.getDefault()
        val format = DateFormat.getBestDateTimePattern(locale, "HH:mm")
        return SimpleDateFormat(format, locale)
    }

    @JvmStatic
    fun cleanDateFormat() = createFormat(ViaRiderApplication.getInstance(), RiderDateTimeFormat.CleanDate)

    @JvmStatic
    fun cleanDateLongWeekdayFormat() = createFormat(ViaRiderApplication.getInstance(), RiderDateTimeFormat.CleanDateLongWeekday)

    @JvmStatic
    fun dayMonthFormat() = createFormat(ViaRiderApplication.getInstance(), RiderDateTimeFormat.DayMonth)

    /**
     * default format to be used in the app.
     *
     * example 12h: E dd MMM hh:mm a
     * example 24h: E dd MMM HH:mm
     */
    @JvmStatic
    fun dateTimeFormat(context: Context) = createFormat(context)

    /**
     * Creates a locale-specific format for the given [format] type, using its 24h or 12h
     * pattern according to the device's time setting.
     */
    @JvmStatic
    fun createFormat(
        context: Context,
        format: RiderDateTimeFormat = RiderDateTimeFormat.DateTimeDefault
    ): SimpleDateFormat {
        // Read on each call rather than cached, so the pattern follows the current default locale.
        val locale = Locale.getDefault()
        val best24 = DateFormat.getBestDateTimePattern(locale, format.format24Hour)
        val best12 = DateFormat.getBestDateTimePattern(locale, format.format12Hour)

        // Both patterns are resolved before the check. For entries whose two skeletons are equal,
        // such as SimpleDate, the result is the same either way.
        val format =
            if (DateFormat.is24HourFormat(context)) best24 else best12
        return SimpleDateFormat(format, locale)
    }

    @JvmStatic
    fun longWeekdayFormat() = createFormat(ViaRiderApplication.getInstance(), RiderDateTimeFormat.LongWeekday)

    /**
     * Fixed skeleton outside RiderDateTimeFormat; with no hour field, the clock setting has no
     * bearing.
     */
    @JvmStatic
    fun monthDayFormat(): SimpleDateFormat {
        val locale = Locale.getDefault()
        val format = DateFormat.getBestDateTimePattern(locale, "MMM d")
        return SimpleDateFormat(format, locale)
    }

    @JvmStatic
    fun monthYearFormat(): SimpleDateFormat {
        val locale = Locale.getDefault()
        val format = DateFormat.getBestDateTimePattern(locale, "MMMM yyyy")
        return SimpleDateFormat(format, locale)
    }

    @JvmStatic
    fun shortWeekdayFormat() = createFormat(ViaRiderApplication.getInstance(), RiderDateTimeFormat.ShortWeekday)

    @JvmStatic
    fun simpleDateFormat() = createFormat(ViaRiderApplication.getInstance(), RiderDateTimeFormat.SimpleDate)

    /**
     * Each entry pairs a 24-hour skeleton with its 12-hour form, and date-only entries repeat one
     * skeleton twice. Because both pass through getBestDateTimePattern, the skeleton fixes which
     * fields appear, not their final order or punctuation.
     */
    enum class RiderDateTimeFormat(val format24Hour: String, val format12Hour: String) {
        Time(
            "HH:mm",
            "hh:mm a",
        ),
        DateTimeDefault(
            "E dd MMM HH:mm",
            "E dd MMM hh:mm a",
        ),
        DateTimeSchedule(
            "EEE, HH:mm",
            "EEE, hh:mm a",
        ),
        SimpleDate(
            "MMM dd, yyyy",
            "MMM dd, yyyy"
        ),
        CleanDate(
            "MMM dd yyyy",
            "MMM dd yyyy"
        ),
        CleanDateLongWeekday(
            "MMM dd yyyy, EEEE",
            "MMM dd yyyy, EEEE"
        ),
        DayMonth(
            "dd MMM",
            "dd MMM"
        ),
        ShortWeekday(
            "EEE",
            "EEE"
        ),
        LongWeekday(
            "EEEE",
            "EEEE"
        )
    }
}
