/*
 * The body is a FieldsReq with identity, city and client details and an explicitly empty fields
 * map, which createCall sends to getTravelReasons.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks which travel reasons the rider may pick for a booking in the city. */
class GetTravelReasonsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<TravelReasonResponse?>,
    errorListener: ErrorListener,
) : RiderBaseRequest<TravelReasonResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, emptyMap()), responseListener, errorListener) {
    /**
     * The empty map means no keys beyond the common trio are added.
     */
    override fun createCall(): Call<TravelReasonResponse> = viaApi.getTravelReasons(mRequest)
}
