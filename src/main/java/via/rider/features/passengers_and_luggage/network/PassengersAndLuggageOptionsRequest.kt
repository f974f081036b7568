package via.rider.features.passengers_and_luggage.network

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class PassengersAndLuggageOptionsRequest(
    @JsonProperty("ride_id")
    @get:JsonProperty("ride_id")
    val rideId: Long?,

    @JsonProperty("sub_services")
    @get:JsonProperty("sub_services")
    val rideSubservices: List<String>? = null
)
