/*
 * Ties one ride of a recurring series to its series through seriesId, alongside the ride's own id,
 * its details and its legs; every field may be null.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PrescheduledRecurringSeriesRide(
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("prescheduled_recurring_series_ride_details") val prescheduledRecurringSeriesRideDetails: PrescheduledRecurringSeriesRideDetails? = null,
    @JsonProperty("series_id") val seriesId: Long? = null,
    @JsonProperty("legs_details") val legsDetails: LegsDetails? = null
) : Serializable
