/*
 * Maps a JSON object of eight optional string fields about a rider, ride, city and driver under
 * snake_case keys; each defaults to null so any subset can be built, and tags is one string, not a
 * list.
 */
package via.rider.frontend.entity.rider.configurations

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonProperty

@StabilityInferred(1)
data class EnrichmentFields(
    @JsonProperty("full_name") val fullName: String? = null,
    @JsonProperty("rider_email") val riderEmail: String? = null,
    @JsonProperty("tags") val tags: String? = null,
    @JsonProperty("ride_id") val rideId: String? = null,
    @JsonProperty("rider_id") val riderId: String? = null,
    @JsonProperty("rider_phone") val riderPhone: String? = null,
    @JsonProperty("city_id") val cityId: String? = null,
    @JsonProperty("driver_id") val driverId: String? = null
)
