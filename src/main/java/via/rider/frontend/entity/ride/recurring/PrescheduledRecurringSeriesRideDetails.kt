/*
 * Details of one scheduled ride in a series: opening and closing timestamps, pickup and dropoff
 * stops, cost text, display status and display times.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.RideStop

data class PrescheduledRecurringSeriesRideDetails(
    @JsonProperty("opening_time_slots_ts") val openingTimeSlotsTs: Long? = null,
    @JsonProperty("closing_time_slots_ts") val closingTimeSlotsTs: Long? = null,
    @JsonProperty("timeslot_method") val timeslotMethod: String? = null,
    @JsonProperty("pickup") val pickup: RideStop? = null,
    @JsonProperty("dropoff") val dropoff: RideStop? = null,
    @JsonProperty("ride_cost") val rideCost: String? = null,
    @JsonProperty("display_status") val displayStatus: DisplayStatusInfo? = null,
    @JsonProperty("display_time") val displayTime: List<DisplayTime>? = null
) : Serializable {
    /**
     * Takes the first display time's opening timestamp, then this ride's own, then 0. For example,
     * a null or empty displayTime with openingTimeSlotsTs 1700 returns 1700, and both missing
     * return 0.
     */
    @JsonIgnore
    fun getFirstOpeningTimeSlotsTs(): Long = displayTime?.firstOrNull()?.openingTimeSlotsTs ?: openingTimeSlotsTs ?: 0L
}
