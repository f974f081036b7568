/*
 * One entry of the plus_one_types list in BookingResponse, filled from snake_case JSON keys, with
 * every field nullable.
 */
package via.rider.frontend.entity.im_late

import com.fasterxml.jackson.annotation.JsonProperty

data class RideDetailsPlusOneType(
    @JsonProperty("id") val id: Long?,
    @JsonProperty("current_passengers_count") val currentPassengersCount: Int?,
    @JsonProperty("minimum_passengers_count") val minimumPassengersCount: Int?,
    @JsonProperty("classification") val classification: String?,
)
