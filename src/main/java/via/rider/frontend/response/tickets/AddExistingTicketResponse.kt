package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.tickets.TicketDetails
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

/**
 * JSON keys differ from property names; validation_status is the only field that cannot be null.
 * announcement is absent when there is nothing to tell the rider.
 */
data class AddExistingTicketResponse(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("validation_status") val validationStatus: String,
    @JsonProperty("ticket_details") val ticketsDetails: TicketDetails?,
    // A message to show the rider about the scanned ticket, if any.
    @JsonProperty("announcement") val announcement: Announcement? = null
): BaseResponse(uuid)
