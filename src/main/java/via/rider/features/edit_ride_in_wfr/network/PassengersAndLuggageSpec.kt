/*
 * Carries the plus-one option selections for a ride edit.
 */
package via.rider.features.edit_ride_in_wfr.network

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.features.passengers_and_luggage.network.OptionSelectionRequest

/**
 * NON_NULL leaves plus_one_types out of the JSON when the list is null, but an empty list is still
 * written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class PassengersAndLuggageSpec(
    @JsonProperty("plus_one_types")
    @get:JsonProperty("plus_one_types")
    val plusOneTypes: List<OptionSelectionRequest>?

)
