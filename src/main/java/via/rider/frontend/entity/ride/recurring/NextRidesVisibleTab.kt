package via.rider.frontend.entity.ride.recurring

import kotlin.jvm.JvmStatic

/**
 * Enum for the visible tab of next rides: ride list or calendar
 */
enum class NextRidesVisibleTab {
    RIDE_LIST,
    CALENDAR;

    companion object {
        @JvmStatic
        fun containsType(type: String?): Boolean {
            // Case-sensitive name match; null or unknown input gives false, unlike valueOf, which
            // throws.
            for (visibleTab in values()) {
                if (visibleTab.name == type) {
                    return true
                }
            }
            return false
        }
    }
}
