/*
 * Holds the tickets a purchase returned, null when absent; the uuid also goes to BaseResponse.
 */
package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

data class PurchaseTicketsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("tickets") val tickets: List<PurchasedTicket>? = null,
) : BaseResponse(uuid)
