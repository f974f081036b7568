/*
 * The rider id is added to identity, city and client details in a FieldsReq, and createCall sends
 * it to getConcessions.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Loads the concessions the rider can switch on or off, with their input fields. */
class GetConcessionsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    riderId: String?,
    responseListener: ResponseListener<GetConcessionsResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetConcessionsResponse, FieldsReq>(
    FieldsReq(whoAmI, cityId, clientDetails, mapOf("rider_id" to riderId)), responseListener, errorListener
) {
    /**
     * riderId is a String?, not a Long like the other ids in this package. It is sent under
     * rider_id, and null is kept.
     */
    override fun createCall(): Call<GetConcessionsResponse> = viaApi.getConcessions(mRequest)
}
