/*
 * Sends scanned ticket details to the backend. The body is a FieldsReq of identity, city and
 * client details, with the list under "tickets_details". The response listener gets the parsed
 * AddExistingTicketResponse, and the error listener gets any failure.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class AddExistingTicketRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    ticketsDetails: List<ScanTicketDetails>,
    responseListener: ResponseListener<AddExistingTicketResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<AddExistingTicketResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("tickets_details" to ticketsDetails)), responseListener, errorListener) {
    /**
     * mRequest is the FieldsReq passed to the base constructor; viaApi turns it into the Retrofit
     * call.
     */
    override fun createCall(): Call<AddExistingTicketResponse> = viaApi.addExistingTicket(mRequest)
}
