/*
 * Maps the JSON price-estimate response for a ride edit. Unlike the confirm response, it annotates
 * constructor parameters only and has no possible flag.
 */
package via.rider.features.edit_ride_in_wfr.network

import com.fasterxml.jackson.annotation.JsonProperty

data class EditRideEstimateChangeResponse(
    @JsonProperty("estimated_price")
    val estimatedPrice: Int,

    @JsonProperty("success")
    val success: Boolean?,

    @JsonProperty("display_text")
    val displayText: String?,

    @JsonProperty("estimated_price_str")
    val estimatedPriceStr: String?,

    @JsonProperty("original_price")
    val originalPrice: Int?
)
