package via.rider.activities.nextrides

/**
 * Which views of the next rides screen are offered. The tab bar is needed only when both the
 * calendar and the list can be shown; with one of them the screen shows it alone.
 */
class NextRidesTabVisibilityUseCase(
    private val listVisible: Boolean,
    private val calendarVisible: Boolean,
) {
    fun isListVisible(): Boolean = listVisible

    fun isCalendarVisible(): Boolean = calendarVisible

    fun isTabsVisible(): Boolean = listVisible && calendarVisible
}
