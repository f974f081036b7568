/*
 * Carries the rider's ticket list, its title and subtitle, the texts for no tickets and for a
 * failed load, and the request uuid passed to BaseResponse.
 */
package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.tickets.TicketData
import via.rider.infra.frontend.response.BaseResponse

data class GetTicketsResponse(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("ticket_data_list") val ticketsList: List<TicketData>?,
    @JsonProperty("title") val ticketsTitle:String?,
    @JsonProperty("sub_title") var ticketsSubTitle:String?,
    @JsonProperty("no_ticket_message") val noTicketsMessage:String?,
    @JsonProperty("load_ticket_failed_message") val ticketLoadingErrorMessage:String?,
):BaseResponse(uuid)
