/*
 * Fetches the tickets of a rider. The rider id is put in a FieldsReq under rider_id with identity,
 * city and client details, and createCall sends it to getTickets.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * This class has the same parameters and keys as GetConcessionsRequest; only the endpoint and the
 * response type differ.
 */
class GetTicketsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    riderId: String?,
    responseListener: ResponseListener<GetTicketsResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetTicketsResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("rider_id" to riderId)), responseListener, errorListener) {
    override fun createCall(): Call<GetTicketsResponse> = viaApi.getTickets(mRequest)
}
