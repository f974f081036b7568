package via.rider.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

public class DateUtil {

    /**
     * These formatter caches are created lazily and then kept for the life of the process.
     */
    private static String rangeFormat;
    private static SimpleDateFormat format24h;
    private static SimpleDateFormat format12h;
    /**
     * This keeps whichever 12h or 24h formatter was active on first use. Later changes to the
     * device setting are not seen through it, unlike getTimeFormat, which checks the setting on
     * every call.
     */
    private static SimpleDateFormat cachedTimeFormat;

    private final static ViaLogger logger = ViaLogger.getLogger(DateUtil.class);


    /**
     * Resolved once at class load from the default locale; a later locale change is not reflected.
     */
    private static String dayMonthPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd MMM");

    /**
     * Returns the day after the given weekday of the current week.
     *
     * @param dayOfWeek the weekday
     * @return the day after the given weekday of the current week
     */
    public static LocalDate getWeekDayDate(int dayOfWeek) {
        // Joda numbers weekdays 1 (Monday) to 7 (Sunday) within a Monday-started week, and values
        // outside that range throw. On a Wednesday, 7 gives this week's Sunday plus one, which is
        // the next Monday.
        return LocalDate.now().withDayOfWeek(dayOfWeek).plusDays(1);
    }

    /**
     * Adds months to a specific date.
     *
     * @param date   The date the months should be added to.
     * @param months The amount of months which will be added.
     */
    public static Date addMonths(@NonNull Date date, int months) {
        LocalDate localDate = LocalDate.fromDateFields(date);
        // The time of day is dropped. Joda clamps to the month's length, so Jan 31 plus one month
        // gives Feb 28 or 29.
        return localDate.plusMonths(months).toDateTimeAtStartOfDay().toDate();
    }

    /**
     * Subtracts months from a specific date.
     *
     * @param date   The date the months should be subtracted from.
     * @param months The amount of months which will be subtracted.
     */
    public static Date subtractMonths(@NonNull Date date, int months) {
        LocalDate localDate = LocalDate.fromDateFields(date);
        return localDate.minusMonths(months).toDateTimeAtStartOfDay().toDate();
    }


    /**
     * Gets the day with its ordinal suffix based on language and locale configuration of the current phone.
     *
     * @param day The day of month.
     * @return - The day with its ordinal suffix based on language and locale configuration of the current phone.
     */
    public static String getOrdinalDayString(int day) {
        String result;
        // Days outside 1 to 31 come back as the bare number with no suffix.
        if (day > 0 && day < 32) {
            // 11, 12 and 13 take the default ending even though they end in 1, 2 and 3, as in
            // "11th" rather than "11st".
            if (day >= 11 && day <= 13) {
                result = ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.ordinal_day_ending_default, day);
            } else {
                switch (day % 10) {
                    case 1:
                        result = ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.ordinal_day_ending_one, day);
                        break;
                    case 2:
                        result = ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.ordinal_day_ending_two, day);
                        break;
                    case 3:
                        result = ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.ordinal_day_ending_three, day);
                        break;
                    default:
                        result = ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.ordinal_day_ending_default, day);
                        break;
                }
            }
        } else {
            result = String.valueOf(day);
            return result;
        }

        // An empty localized string falls back to the bare number.
        if (TextUtils.isEmpty(result)) {
            result = String.valueOf(day);
        }

        return result;
    }


    /**
     * Formats the date on which the ride starts.
     *
     * @param startTime Start time of the ride in seconds since the epoch.
     * @return The formatted date on which the ride starts.
     */
    public static String formatRideOn(double startTime) {
        Calendar cal = Calendar.getInstance();
        // Converts seconds to milliseconds. longValue truncates fractional seconds, so 1.9 is
        // treated as 1.
        cal.setTimeInMillis(((Double) startTime).longValue() * 1000);

        // Produces, for example, "dd MMM, HH:mm" or "dd MMM, hh:mm a", depending on the device
        // clock setting.
        String dateTimePattern = getDayMonthPattern() + ", ";
        if (DateFormat.is24HourFormat(ViaRiderApplication.getInstance2())) {
            dateTimePattern += "HH:mm";
        } else {
            dateTimePattern += "hh:mm a";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateTimePattern, Locale.getDefault());
        return ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.ride_on) + " " + sdf.format(cal.getTime());
    }

    /**
     * Format Date as "Today, " followed by the time
     * @param date to format
     * @return String as "Today, " followed by the time
     */
    @NotNull
    public static String formatTodayAt(Date date) {
        return String.format("%s, %s",
                ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.scheduler_today),
                getTimeFormat().format(date));
    }

    /**
     * Gets the proper date formatter.
     *
     * @return The proper date formatter.
     */
    public static SimpleDateFormat getDateFormatter() {
        return DateFormats.dateTimeFormat(ViaRiderApplication.getInstance2());
    }

    /**
     * Get the format that specifies a range.
     */
    public static String getRangeFormat() {
        if (rangeFormat == null) {
            // Positional arguments: the start goes first and the end second.
            rangeFormat = "%1$s - %2$s";
        }

        return rangeFormat;
    }

    /**
     * Formats the day of a week and month according to current locale and a specific date.
     *
     * @param date The date on which this should be formatted upon.
     * @return The formatted week day as well as month
     */
    public static String formatWeekdayAndMonth(@NonNull Date date) {
        String weekDay = String.format("%s %s", DateTimeFormatters.shortWeekdayFormat().format(date), formatMonth(date));

        return weekDay;
    }

    private static SimpleDateFormat getCachedTimeFormat() {
        if (cachedTimeFormat == null) {
            cachedTimeFormat = getTimeFormat();
        }
        return cachedTimeFormat;
    }

    public static long minutesBetween(long from, long to){
        // Integer division truncates toward zero, so 90 seconds gives 1 and a "to" earlier than
        // "from" gives a negative count.
        return (to - from) / (60 * 1000L);
    }

    /**
     * Formats a timestamp to time using current locale. The timestamp is provided in seconds since epoch.
     *
     * @param timestamp The timestamp in seconds since epoch.
     * @return The formatted time based on the timestamp provided.
     */
    @NotNull
    public static String formatTimestamp(long timestamp) {
        return getTimeFormat().format(new Date(TimeUnit.SECONDS.toMillis(timestamp)));
    }

    /**
     * Returns the preferred time format based on current user setting. If user have set 24-hour format
     * then this method should returns the 24-hour format.
     *
     * @return The preferred date format.
     */
    public static SimpleDateFormat getTimeFormat() {
        SimpleDateFormat dateFormat;

        if (DateFormat.is24HourFormat(ViaRiderApplication.getInstance2())) {
            dateFormat = get24HourFormat();
        } else {
            dateFormat = get12HourFormat();
        }

        return dateFormat;
    }

    /**
     * Formats a time in the given time zone.
     * <p>
     * NOTE: if time zone is not set, the default time zone is used.
     *
     * @param time         The time in milliseconds.
     * @param timeZoneCode The code time zone. For example: "Asia/Jerusalem" or UTC.
     */
    public static String formatTimeInZone(long time, String timeZoneCode) {
        // Copy so the time zone is not kept on the shared cached formatter
        SimpleDateFormat formatter = (SimpleDateFormat) getTimeFormat().clone();

        // An empty or null code keeps the device's default time zone. An unrecognised ID is
        // treated by TimeZone as GMT.
        if (!TextUtils.isEmpty(timeZoneCode)) {
            formatter.setTimeZone(TimeZone.getTimeZone(timeZoneCode));
        }

        return formatter.format(time);
    }

    /**
     * Formats time according to current locale and a time provided.
     *
     * @param timestamp The time that is about to get formatted to current language and locale.
     * @return The time in current locale.
     */
    public static String formatTime(double timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(((Double) timestamp).longValue() * 1000);
        Date currentDate = cal.getTime();

        SimpleDateFormat formatter = getTimeFormat();

        return formatter.format(currentDate);
    }

    /**
     * Specifies if the given first date is before the second date.
     *
     * @param date1 The first date.
     * @param date2 The second date.
     * @return True if the first date is earlier than the second date, false if not.
     */
    public static boolean isDateBefore(@NonNull Date date1, @NonNull Date date2) {
        // Only calendar days in the default zone are compared, so two times on the same day are
        // neither before nor after each other.
        DateTime dateTime1 = LocalDate.fromDateFields(date1).toDateTimeAtStartOfDay();
        DateTime dateTime2 = LocalDate.fromDateFields(date2).toDateTimeAtStartOfDay();

        return dateTime1.isBefore(dateTime2);
    }

    /**
     * Specifies if the given first date is after the second date.
     *
     * @param date1 The first date.
     * @param date2 The second date.
     * @return True if the first date is after than the second date, false if not.
     */
    public static boolean isDateAfter(@NonNull Date date1, @NonNull Date date2) {
        DateTime dateTime1 = LocalDate.fromDateFields(date1).toDateTimeAtStartOfDay();
        DateTime dateTime2 = LocalDate.fromDateFields(date2).toDateTimeAtStartOfDay();

        return dateTime1.isAfter(dateTime2);
    }

    /**
     * Specifies if two dates are in the same day.
     *
     * @param date1 The first date.
     * @param date2 The second date.
     * @return True if both dates are in the same day, false if not.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // The Date getters read fields in the default time zone. getYear is offset from 1900 on
        // both sides, so comparing them for equality still works.
        return date1 != null && date2 != null && date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate() == date2.getDate();
    }

    /**
     * Specifies if two dates fall on the same minute of the same day, as timeslots do.
     *
     * @param date1 The first date.
     * @param date2 The second date.
     * @return True if both dates show the same day, hour and minute, false if not.
     */
    public static boolean isSameTime(Date date1, Date date2) {
        return isSameDay(date1, date2) && date1.getHours() == date2.getHours() && date1.getMinutes() == date2.getMinutes();
    }

    /**
     * Specifies if two dates are in the same month and same year.
     *
     * @param date1 The first date.
     * @param date2 The second date.
     * @return True if same month and same year, false if not.
     */
    public static boolean isSameMonth(Date date1, Date date2) {
        return date1 != null && date2 != null && date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth();
    }

    /**
     * Get day at start time (12:00 AM).
     *
     * @param date The given date.
     * @return Day at start time or the same date if nothing to change.
     */
    public static Date startOfDay(@NonNull Date date) {
        LocalDate localDate = LocalDate.fromDateFields(date);
        return localDate.toDateTimeAtStartOfDay().toDate();
    }

    private static SimpleDateFormat get12HourFormat() {
        if (format12h == null) {
            // Cached on first use and never rebuilt, so a later locale change is not reflected.
            format12h = DateTimeFormatters.timeFormat12h();
        }

        return format12h;
    }

    private static SimpleDateFormat get24HourFormat() {
        if (format24h == null) {
            format24h = DateTimeFormatters.timeFormat24h();
        }

        return format24h;
    }

    /**
     * Gets the start of day of the first date and of each following month, up to the month of the second date.
     *
     * @param firstDate  The date to start from.
     * @param secondDate The date whose month ends the range.
     * @return List of dates a month apart, starting with the first date.
     */
    public static List<Date> getDatesInRange(@NonNull Date firstDate, @NonNull Date secondDate) {
        List<Date> dates = new ArrayList<>();
        // Each date is computed from firstDate rather than from the previous one, so clamping does
        // not accumulate: Jan 31 gives Jan 31, Feb 28, Mar 31. A second date in an earlier month
        // makes months negative and the list empty.
        int months = getMonthsBetween(firstDate, secondDate);

        for (int i = 0; i <= months; i++) {
            Date date = addMonths(firstDate, i);
            dates.add(date);
        }

        return dates;
    }

    public static String formatDate(double timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(((Double) timestamp).longValue() * 1000);
        Date currentDate = cal.getTime();

        return DateTimeFormatters.cleanDateFormat().format(currentDate);
    }

    /**
     * Formats a timestamp of seconds since epoch as date and time.
     *
     * @param timestamp Seconds since epoch.
     * @return The formatted date and time.
     */
    public static String formatDateTime(double timestamp) {
        // Converts seconds to milliseconds, truncating any fractional second.
        return formatDateFromMillis(((Double) timestamp).longValue() * 1000);
    }

    /**
     * Formats a timestamp of milliseconds since epoch as date and time.
     *
     * @param timestamp Milliseconds since epoch.
     * @return The formatted date and time.
     */
    public static String formatDateFromMillis(double timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(((Double) timestamp).longValue());
        Date currentDate = cal.getTime();

        return DateTimeFormatters.dateTimeFormat(ViaRiderApplication.getInstance()).format(currentDate);
    }

    /**
     * Formats the ordinal day and month of a specific date according to current locale.
     *
     * @param date The date the day and month should be extracted from.
     * @return The formatted day and month of the specific date.
     */
    public static String formatMonth(@NonNull Date date) {
        return formatMonthInZone(date, null);
    }

    /**
     * Formats the ordinal day and month of a specific date according to current locale and time zone of the city you request for.
     *
     * @param date         The date the day and month should be extracted from.
     * @param timeZoneCode The time zone of the city you request for.
     * @return The formatted day and month of the specific date.
     */
    public static String formatMonthInZone(@NonNull Date date, String timeZoneCode) {
        return formatDayAndMonth(date, timeZoneCode, "MMM");
    }

    /**
     * Formats the month and day of a specific date according to current locale and time zone of the city you request for.
     *
     * @param date          The date the month should be extracted from.
     * @param timeZoneCode  The time zone of the city you request for.
     * @param dateTimeZones The pattern that will be applied to the month, for example MMM
     * @return The formatted date of the specific date.
     */
    public static String formatDayAndMonth(@NonNull Date date, String timeZoneCode, String dateTimeZones) {
        StringBuilder result = new StringBuilder();
        SimpleDateFormat formatter = new SimpleDateFormat(dateTimeZones, Locale.getDefault());
        if (!TextUtils.isEmpty(timeZoneCode)) {
            formatter.setTimeZone(TimeZone.getTimeZone(timeZoneCode));
        }

        String dayMonthOrder = getDayMonthPattern();
        // The order of 'd' and 'M' in the locale's skeleton decides the layout, for example "5th
        // Mar" when the day comes first and "Mar 5th" otherwise.
        int dayArg = dayMonthOrder.indexOf("d");
        int monthArg = dayMonthOrder.indexOf("M");
        Calendar dayCal = Calendar.getInstance(formatter.getTimeZone());
        dayCal.setTime(date);
        int day = dayCal.get(Calendar.DAY_OF_MONTH);
        if (dayArg < monthArg) {
            result.append(DateUtil.getOrdinalDayString(day)).append(" ").append(formatter.format(date));
        } else {
            result.append(formatter.format(date)).append(" ").append(DateUtil.getOrdinalDayString(day));
        }
        return result.toString();
    }

    public static String formatDateLong(double timestampSec) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(((Double) timestampSec).longValue() * 1000);
        Date currentDate = cal.getTime();

        return DateTimeFormatters.simpleDateFormat().format(currentDate);
    }

    /**
     * Format a pattern with the corresponding week days.
     * For example: 'EEE', 'EEEE'.
     *
     * @return The corresponding week day.
     */
    public static String formatWeekDayPattern(int dayOfWeek, String pattern) {
        java.text.DateFormat formatter;
        switch (pattern) {
            case "EEE":
                formatter = DateTimeFormatters.shortWeekdayFormat();
                break;
            case "EEEE":
                formatter = DateTimeFormatters.longWeekdayFormat();
                break;
            default:
                formatter = new SimpleDateFormat(pattern, Locale.getDefault());
                break;
        }
        // dayOfWeek uses Joda's 1 (Monday) to 7 (Sunday). A date in the current week is built only
        // to pick that weekday's name.
        LocalDate localDate = LocalDate.now().withDayOfWeek(dayOfWeek);
        return formatter.format(localDate.toDate());
    }

    /**
     * Returns the number of days in the month of the given date.
     *
     * @param date The date for which you want to know the number of days in its month.
     * @return The number of days in the month.
     */
    public static int getDaysInMonth(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth(), 1);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns formatted pattern of month and days appropriate to current locale.
     *
     * @return - MM d or d MM
     */
    public static String getDayMonthPattern() {
        return dayMonthPattern;
    }

    public static String formatFullWeekday(@NonNull Date date) {
        return DateTimeFormatters.longWeekdayFormat().format(date);
    }

    /**
     * Formats the weekday according to current settings and language. This methods also take into account
     * if a time zone is provided for a city. In case a time zone is provided (not null or empty), it
     * will format the weekday according to that time zone and not default time zone.
     *
     * @param date     The date this should be applied upon.
     * @param timeZone The time zone. For example "Asia/Jerusalem" or "UTC".
     * @return The formatted weekday according to time zone provided.
     */
    public static String formatWeekdayInZone(@NonNull Date date, @Nullable String timeZone) {
        java.text.DateFormat formatter = DateTimeFormatters.shortWeekdayFormat();
        if (!TextUtils.isEmpty(timeZone)) {
            // An empty or null zone keeps whatever zone the formatter already has.
            formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        }

        return formatter.format(date);
    }

    /**
     * Returns the first day of week of the current locale in ISO 8601 numbering (Monday is 1, Sunday is 7).
     *
     * @return The first day of week in ISO 8601 numbering.
     */
    public static int getFirstDayOfWeekIso() {
        Calendar calendar = Calendar.getInstance();
        int firstDay = calendar.getFirstDayOfWeek();
        // Maps Calendar numbering (Sunday 1 to Saturday 7) to ISO numbering: Sunday 1 gives 7,
        // Monday 2 gives 1, Saturday 7 gives 6.
        int firstDayIso = (firstDay + 5) % 7 + 1;

        return firstDayIso;
    }

    /**
     * Gets the weekday for the first day in a specific month.
     *
     * @param month The month that the first weekday should be extracted from.
     * @return The first weekday of the month provided.
     */
    public static int getFirstWeekdayOfMonth(@NonNull Date month) {
        Date currentDate = (Date) month.clone();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // Returns Calendar numbering (Sunday is 1), not the ISO numbering used by
        // getFirstDayOfWeekIso.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Formats a date range.
     *
     * @param context   Context.
     * @param startTime Start time.
     * @param endTime   End time.
     * @return Formatted time range.
     */
    public static String formatDateRange(@NonNull Context context, @NonNull Date startTime, @NonNull Date endTime) {
        // The start shows date and time, the end only time, for example "Mar 5, 10:00 - 11:30".
        String range = String.format(getRangeFormat(),
                DateTimeFormatters.dateTimeFormat(context).format(startTime),
                DateTimeFormatters.createFormat(context, DateTimeFormatters.RiderDateTimeFormat.Time).format(endTime)
        );

        return range;
    }

    /**
     * Simply returns formatted time only.
     *
     * @param date to extract time to format
     * @return Formatted time.
     */
    public static String formatTimeOnly(Date date) {

        return getTimeFormat().format(date);
    }

    /**
     * Formats a time range given in seconds. If the end time is null or equal to the start time,
     * this method returns the start time formatted as a single time.
     *
     * @param startTime Start time in seconds.
     * @param endTime   End time in seconds.
     * @return Formatted time (if end is null or equal to start) or time range otherwise.
     */
    public static String formatTimeRange(Long startTime, @Nullable Long endTime) {
        // Equal start and end collapse to a single time rather than an "a - a" range.
        if (endTime == null || startTime.equals(endTime)) {
            return formatTimestamp(startTime);
        } else {
            // Convert seconds to milliseconds
            long startTimeMillis = TimeUnit.SECONDS.toMillis(startTime);
            long endTimeMillis = TimeUnit.SECONDS.toMillis(endTime);
            return formatTimeInterval(new Date(startTimeMillis), new Date(endTimeMillis));
        }
    }

    /**
     * Formats a time range.
     *
     * @param startTime Start time.
     * @param endTime   End time.
     * @return Formatted time range.
     */
    public static String formatTimeInterval(@NonNull Date startTime, @NonNull Date endTime) {
        String range = String.format(getRangeFormat(),
                getTimeFormat().format(startTime),
                getTimeFormat().format(endTime)
        );

        return range;
    }

    /**
     * Formats time according to current device settings using cache formatters.
     *
     * @param date The date to format time.
     * @return Formatted time.
     */
    public static String formatTimeCached(Date date) {

        return getCachedTimeFormat().format(date);
    }

    /**
     * Formats a date with its year.
     *
     * @param date The date that should be formatted.
     * @return A days, months and years formatted date.
     */
    public static String formatDateCompact(@NonNull Date date) {

        return DateFormats.dateTimeWithYearFormat().format(date);
    }

    /**
     * Returns the midpoint point of the 2 given values
     *
     * @param x1 first value
     * @param x2 second value
     * @return the midpoint
     */
    public static Long getMidpoint(Long x1, Long x2) {
        if (x1 == null || x2 == null) {
            return null;
        }
        long diff = x2 - x1;
        // Working from the difference means the long division truncates toward zero, so an odd gap
        // rounds toward x2: 10 and 15 give 13.
        return x2 - (diff / 2);
    }

    /**
     * Formats the month and year of a date.
     *
     * @param date The date to format.
     * @return The formatted month and year.
     */
    public static String formatDateShortYear(@NonNull Date date) {
        return DateTimeFormatters.monthYearFormat().format(date);
    }

    public static int getMonthsBetween(@NonNull Date date1, @NonNull Date date2) {
        Calendar start = new GregorianCalendar();
        start.setTime(date1);

        Calendar end = new GregorianCalendar();
        end.setTime(date2);

        // Counts month boundaries and ignores the day, so Jan 31 to Feb 1 gives 1 and a second
        // date in an earlier month gives a negative value.
        return (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
    }
}
