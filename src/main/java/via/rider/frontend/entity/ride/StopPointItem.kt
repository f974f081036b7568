/*
 * Links a ride id to a rider name, both optional, for a stop point.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class StopPointItem(
    @JsonProperty("ride_id") val rideId: Long? = null,
    @JsonProperty("rider_name") val riderName: String? = null
) : Serializable
