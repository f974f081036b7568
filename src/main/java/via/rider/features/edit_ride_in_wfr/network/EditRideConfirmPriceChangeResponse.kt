/*
 * Maps the JSON response for confirming a ride edit's price change. The get: targets repeat each
 * snake_case key on the getters, so reading and writing JSON use the same names.
 */
package via.rider.features.edit_ride_in_wfr.network

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only estimatedPrice is non-nullable; every other field, including success and possible, may be
 * null.
 */
data class EditRideConfirmPriceChangeResponse(
    @JsonProperty("estimated_price")
    @get:JsonProperty("estimated_price")
    val estimatedPrice: Int,

    @JsonProperty("success")
    @get:JsonProperty("success")
    val success: Boolean?,

    @JsonProperty("possible")
    @get:JsonProperty("possible")
    val possible: Boolean?,

    @JsonProperty("display_text")
    @get:JsonProperty("display_text")
    val displayText: String?,

    @JsonProperty("estimated_price_str")
    @get:JsonProperty("estimated_price_str")
    val estimatedPriceStr: String?,

    @JsonProperty("original_price")
    @get:JsonProperty("original_price")
    val originalPrice: Int?
)
