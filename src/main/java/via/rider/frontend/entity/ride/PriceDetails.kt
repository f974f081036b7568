/*
 * Holds the text that explains a price change; it is null when that key is absent.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PriceDetails(
    @JsonProperty("price_change_reason_text") val priceChangeReasonText: String? = null
) : Serializable
