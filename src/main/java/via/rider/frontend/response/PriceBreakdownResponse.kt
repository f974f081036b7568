package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.price.PriceBreakdownItem
import via.rider.infra.frontend.response.BaseResponse

/** The lines a proposal's price is made of, and the formatted total. */
data class PriceBreakdownResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("price_items") val priceItems: List<PriceBreakdownItem> = emptyList(),
    @JsonProperty("total_price") val totalPrice: String? = null,
) : BaseResponse(uuid)
