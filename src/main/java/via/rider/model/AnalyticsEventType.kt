package via.rider.model

/** Values of search and trip analytics events; [toString] is the value sent. */
sealed class AnalyticsEventType(private val value: String) {
    override fun toString(): String = value

    data object SCHEDULE_CLICKED : AnalyticsEventType("schedule_clicked")

    data object Swap : AnalyticsEventType("swap")

    /** Where a ride search was started. */
    sealed class RideSearchSource(value: String) : AnalyticsEventType(value) {
        data object SCHEDULE_CHIP : RideSearchSource("schedule_chip")

        data object Homepage : RideSearchSource("homepage")
    }

    /** How an address was chosen. */
    sealed class Source(value: String) : AnalyticsEventType(value) {
        data object SetOnMap : Source("set_on_map")
    }
}
