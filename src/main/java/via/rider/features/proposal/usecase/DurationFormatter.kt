/*
 * Formats a duration in seconds as localized hour and minute text, or returns null when there is
 * nothing to show.
 */
package via.rider.features.proposal.usecase

import android.content.Context
import hinwech.neumunster.R
import java.util.concurrent.TimeUnit

class DurationFormatter(
    private val context: Context
) {
    fun formatDuration(durationSec: Long?): String? {
        if (durationSec == null || durationSec <= 0) return null
        // The extra 30 seconds make the truncating minute conversion round to the nearest minute:
        // 89 s gives 1 min, and 3570 s gives 60 min, shown as one hour only.
        val adjustedDurationSec = durationSec + ADD_EXTRA_30_SECONDS

        val totalMinutes = TimeUnit.SECONDS.toMinutes(adjustedDurationSec)
        val hours = TimeUnit.MINUTES.toHours(totalMinutes)
        val minutes = (totalMinutes % TimeUnit.HOURS.toMinutes(1L)).toInt()

        val parts = listOfNotNull(
            hours.takeIf { it > 0 }
                ?.let { context.getString(R.string.trip_duration_in_hour, it.toInt()) },
            minutes.takeIf { it > 0 }
                ?.let { context.resources.getQuantityString(R.plurals.numberOfMinShortLowercase, it, it) }
        ).takeIf { it.isNotEmpty() } ?: return null

        return parts.joinToString(" ")
    }

    companion object {
        private const val ADD_EXTRA_30_SECONDS = 30
    }
}
