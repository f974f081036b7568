/*
 * Nested edit spec that repeats the ride id and wraps the passenger and luggage selection under
 * the series-details key.
 */
package via.rider.features.edit_ride_in_wfr.network

import com.fasterxml.jackson.annotation.JsonProperty

data class EditRideSpec(
    @JsonProperty("ride_id")
    @get:JsonProperty("ride_id")
    val rideId: Long,

    @JsonProperty("prescheduled_recurring_series_details")
    @get:JsonProperty("prescheduled_recurring_series_details")
    val passengersAndLuggageSpec: PassengersAndLuggageSpec
)
