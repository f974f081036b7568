package via.rider.frontend.entity.rider.tickets

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class TicketDetails(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("description") val description: String? = null,
    @JsonProperty("valid_until") val validUntil: Long? = null,
    // Whether the ticket is already activated; null when the server does not say.
    @JsonProperty("activated") val activated: Boolean? = null
) : Serializable
