package via.rider.features.preschedule_confirmation.usecase

import javax.inject.Inject
import android.content.res.Resources

import hinwech.neumunster.R

import via.rider.util.DateUtil

/**
 * Use case for formatting calendar-day timestamps as human-readable labels.
 *
 * Input timestamps are in **milliseconds** and are converted to seconds before delegating
 * to [DateUtil].
 */
class DateLabelFormatter @Inject constructor() {

    /**
     * Returns the localised "Today" label when [isToday] is `true`; otherwise delegates to
     * [DateUtil.formatDateLong] to produce a formatted date string.
     *
     * @param timestampMillis Calendar-day timestamp in milliseconds.
     * @param isToday         Pre-computed flag; `true` means the date is today. Must be calculated
     *                        by the caller before this method is invoked.
     */
    fun formatDayLabel(resources: Resources, timestampMillis: Long, isToday: Boolean): String =
        if (isToday) {
            // When isToday is true the timestamp is ignored, and only the caller decides what
            // counts as today.
            resources.getString(R.string.scheduler_today)
        } else {
            // Integer division truncates milliseconds to seconds, for example 1_700_000_123_456
            // becomes 1_700_000_123.
            DateUtil.formatDateLong((timestampMillis / 1000L).toDouble())
        }
}
