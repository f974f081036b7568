package via.rider.activities.nextrides

import android.view.View

/**
 * The statuses shown above the rides list: only complete ones (type and title) are kept, and the
 * bar is visible only when there is at least one.
 */
data class DisplayStatusSummary(val statuses: List<DisplayStatusData>) {

    val visibility: Int
        get() = if (hasStatuses()) View.VISIBLE else View.GONE

    fun hasStatuses(): Boolean = statuses.isNotEmpty()

    fun hasSecondStatus(): Boolean = statuses.size > 1

    companion object {
        @JvmStatic
        fun of(statuses: List<DisplayStatusData>?): DisplayStatusSummary =
            DisplayStatusSummary(statuses.orEmpty().filter { it.isComplete })
    }
}
