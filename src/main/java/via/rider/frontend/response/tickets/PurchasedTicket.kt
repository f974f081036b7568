package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonProperty

data class PurchasedTicket(
    @JsonProperty("ticket_id") val ticketId: String? = null,
    @JsonProperty("title") val title: String? = null,
    // When the ticket was activated; null while it still needs activation.
    @JsonProperty("activation_ts") val activationTimeStamp: Long? = null,
)
