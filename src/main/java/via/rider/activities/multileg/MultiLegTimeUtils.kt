/*
 * Formats leg times for display and provides the three text styles used for time labels.
 * Timestamps arrive in seconds and are converted to milliseconds before formatting in the time
 * zone whose id the caller passes. @file:JvmName exposes these top-level functions to Java as
 * static methods of MultiLegTimeUtils.
 */
@file:JvmName("MultiLegTimeUtils")

package via.rider.activities.multileg

import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import hinwech.neumunster.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.util.RelativeDateTimeUtils
import java.util.concurrent.TimeUnit

/**
 * Converts seconds to milliseconds and hands off to the relative formatter with the short time
 * format and the minutes format.
 */
fun getRelativeTime(timeInSeconds: Long, timezone: String?): String {
    val applicationContext = ViaRiderApplication.getInstance()

    return RelativeDateTimeUtils.formatRelativeTimeDetailed(
        applicationContext,
        TimeUnit.SECONDS.toMillis(timeInSeconds),
        timezone,
        RelativeDateTimeUtils.TimeFormat.Short,
        RelativeDateTimeUtils.MinutesFormat.Min,
        2
    )
}

fun formatTimeWithDay(
    fromTimeInSeconds: Long,
    dayOfWeek: String?,
    timezone: String?
): String {
    // Joda returns the default zone for a null id and throws IllegalArgumentException for an
    // unknown one.
    val zone = DateTimeZone.forID(timezone)
    val dateTime = DateTime(TimeUnit.SECONDS.toMillis(fromTimeInSeconds), zone)
    // Uses the locale's short time format. A non-empty day name is appended after " | ", so
    // "14:05" with "Tue" gives "14:05 | Tue".
    val formattedTime = String.format("%s", dateTime.toString(DateTimeFormat.shortTime()))

    if (!TextUtils.isEmpty(dayOfWeek)) {
        return "$formattedTime | $dayOfWeek"
    }

    return formattedTime
}

fun formatItemTime(
    item: PublicTransportTimetableItem,
    timezone: String?
): String {
    // The item's fromTimestamp must be set, because the !! throws otherwise.
    return formatTimeWithDay(item.fromTimestamp!!, item.dayOfWeek, timezone)
}

/**
 * The live style uses the positive colour with the live icon drawn at the start of the text.
 */
fun TextView.setLiveStyle() {
    setTextColor(ContextCompat.getColor(getContext(), R.color.color_variations_positive100))
    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_green, 0, 0, 0)
    setCompoundDrawablePadding(
        getContext().getResources()
            .getDimensionPixelSize(R.dimen.legs_details_live_icon_padding)
    )
}

/**
 * The normal style clears any icon and sets the grey90 colour. The muted style below also clears
 * the icon but uses grey70 and leaves the drawable padding unchanged.
 */
fun TextView.setNormalStyle() {
    setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey90))
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    setCompoundDrawablePadding(
        getContext().getResources()
            .getDimensionPixelSize(R.dimen.legs_details_live_icon_padding)
    )
}

fun TextView.setMutedStyle() {
    setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey70))
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
}
