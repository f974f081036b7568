package via.rider.features.preschedule_confirmation.usecase

import javax.inject.Inject
import java.util.Date

import via.rider.util.DateUtil

/**
 * Use case for formatting a time-of-day label for a pickup event.
 *
 * The formatting itself is delegated to [DateUtil].
 */
class DateRangeFormatter @Inject constructor() {

    /**
     * Formats a pickup [startMillis] as a time string, or a time range when [endMillis] is present
     * and differs from [startMillis].
     *
     * @param startMillis Epoch milliseconds of the pickup start.
     * @param endMillis   Epoch milliseconds of the pickup end, or `null` / same value for a single time.
     * @return Human-readable time label for display in the UI.
     */
    fun formatDateRange(startMillis: Long, endMillis: Long?): String =
        if (endMillis != null && endMillis != startMillis) {
            // An end earlier than the start is passed through unchanged.
            DateUtil.formatTimeInterval(Date(startMillis), Date(endMillis))
        } else {
            // A null end or one equal to the start gives a single time. Date takes epoch
            // milliseconds directly, so no seconds conversion is needed.
            DateUtil.formatTimeOnly(Date(startMillis))
        }
}
