package via.rider.model

/** Values of search and trip analytics events; [toString] is the value sent. */
sealed class AnalyticsEventType(private val value: String) {
    override fun toString(): String = value

    object SCHEDULE_CLICKED : AnalyticsEventType("schedule_clicked")

    object Swap : AnalyticsEventType("swap")

    /** Where a ride search was started. */
    sealed class RideSearchSource(value: String) : AnalyticsEventType(value) {
        object SCHEDULE_CHIP : RideSearchSource("schedule_chip")

        object Homepage : RideSearchSource("homepage")
    }

    /** How an address was chosen. */
    sealed class Source(value: String) : AnalyticsEventType(value) {
        object SetOnMap : Source("set_on_map")
    }
}
