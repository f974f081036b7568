package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.tickets.TicketDetails
import via.rider.infra.frontend.response.BaseResponse

/**
 * JSON keys differ from property names; validation_status is the only field that cannot be null.
 */
data class AddExistingTicketResponse(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("validation_status") val validationStatus: String,
    @JsonProperty("ticket_details") val ticketsDetails: TicketDetails?
): BaseResponse(uuid)
