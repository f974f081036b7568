/*
 * Heartbeat body with location observations, proposal id, battery level and a searching flag,
 * written under the snake_case names set by @JsonProperty.
 */
package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LocationObservation

data class HeartBeatRequest(
    @JsonProperty("location_observations") val locationObservations: List<LocationObservation>?,
    @JsonProperty("proposal_id") val proposalId: Long?,
    @JsonProperty("battery_level") val batteryLevel: Int?,
    @JsonProperty("is_actively_searching") val isActivelySearching: Boolean,
)
