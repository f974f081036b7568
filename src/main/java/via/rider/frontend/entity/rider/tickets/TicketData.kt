/*
 * Carries a ticket's id, URL and title as read from JSON; each field is null when its key is
 * missing.
 */
package via.rider.frontend.entity.rider.tickets

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class TicketData(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("url") val url: String? = null,
    @JsonProperty("title") val title: String? = null
) : Serializable
