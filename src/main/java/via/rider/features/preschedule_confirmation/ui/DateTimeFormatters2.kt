package via.rider.features.preschedule_confirmation.ui

import android.content.res.Resources

/**
 * Holder for the two formatting lambdas used by the pre-schedule confirmation feature:
 *
 * - [formatDate]  — formats a day label and needs [Resources]
 * - [formatPickupTime] — formats a pickup time or time range
 */
data class DateTimeFormatters2(
    /**
     * Formats [timestampMillis] as a day label.
     */
    val formatDate: (resources: Resources, timestampMillis: Long) -> String,

    /**
     * Formats a pickup [startMillis] or range [startMillis, endMillis] as a human-readable
     * time string.
     */
    val formatPickupTime: (startMillis: Long, endMillis: Long?) -> String
) {
    /**
     * The label drops the "2". The lambdas print as function objects, not as formatted output.
     */
    override fun toString(): String =
        "DateTimeFormatters(formatDate=$formatDate, formatPickupTime=$formatPickupTime)"
}
