package via.rider.features.passengers_and_luggage.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.PlusOneType

/**
 * Passenger and luggage types offered for a ride, with the total capacity of each group.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PassengersAndLuggageOptions(
    @JsonProperty("title")
    val title: String,

    @JsonProperty("passenger_types")
    val passengerTypes: List<PlusOneType>,

    @JsonProperty("luggage_types")
    val luggageTypes: List<PlusOneType>,

    @JsonProperty("max_passengers_capacity")
    val maxPassengersCapacity: Int,

    @JsonProperty("max_luggage_capacity")
    val maxLuggageCapacity: Int,

    @JsonProperty("done_button_text")
    val doneButtonText: String
) {
    val passengerPlusOneTypes: List<PlusOneType>
        get() = passengerTypes

    val itemPlusOneTypes: List<PlusOneType>
        get() = luggageTypes
}
