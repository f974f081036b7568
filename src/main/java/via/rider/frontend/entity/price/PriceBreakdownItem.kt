package via.rider.frontend.entity.price

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** One line of a ride's price breakdown, with the price already formatted in the city's currency. */
data class PriceBreakdownItem(
    @JsonProperty("description") val description: String? = null,
    @JsonProperty("price") val price: String? = null,
    @JsonProperty("show_if_zero") val showIfZero: Boolean = false,
) : Serializable
