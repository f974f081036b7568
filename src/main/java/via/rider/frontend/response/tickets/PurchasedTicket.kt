package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonProperty

data class PurchasedTicket(
    @JsonProperty("ticket_id") val ticketId: String? = null,
    @JsonProperty("title") val title: String? = null,
)
