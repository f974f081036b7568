/*
 * Reports a change of the passenger count, giving the screen where it happened and the old and new
 * counts.
 */
package via.rider.features.extra_passengers.analytics

import via.analytics.events.AnalyticsEvent

data class PassengerCountChangedEvent(
    private val source: PassengerCountChangedSource,
    private val oldCount: Int,
    private val newCount: Int
) : AnalyticsEvent() {

    override val name: String
        get() = "passenger_count_changed"

    /**
     * Rebuilt as a new map on each read. For example, WAIT_FOR_RIDE going from 1 to 3 gives
     * source=wait_for_ride, old_count=1 and new_count=3.
     */
    override val parameters: HashMap<String, String>
        get() = hashMapOf(
            "source" to source.value,
            "old_count" to oldCount.toString(),
            "new_count" to newCount.toString()
        )
}
