/*
 * Buys tickets through a FieldsReq body carrying the nonce details, the ticket counts and an
 * optional proposal uuid. tickets is non-null, so its key is always written: an empty map still
 * goes out as an empty JSON object. A map with one type id counted 2 goes out as a single entry
 * whose value is 2. nonceDetails and proposalUuid are dropped when null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Buys tickets: [tickets] maps each ticket type id to the number bought. */
class PurchaseTicketsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    nonceDetails: NonceDetails?,
    tickets: Map<String, Int>,
    proposalUuid: String?,
    responseListener: ResponseListener<PurchaseTicketsResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PurchaseTicketsResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("nonce_details" to nonceDetails, "tickets" to tickets, "proposal_uuid" to proposalUuid)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.purchaseTickets.
     */
    override fun createCall(): Call<PurchaseTicketsResponse> = viaApi.purchaseTickets(mRequest)
}
