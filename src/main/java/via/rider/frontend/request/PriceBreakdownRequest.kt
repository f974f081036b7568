/*
 * Fetches the price breakdown for one proposal, sent as "proposal_id" next to the common fields.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * A null proposalId is dropped by FieldsReq, so the request then goes out with no proposal key at
 * all.
 */
class PriceBreakdownRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    proposalId: Long?,
    responseListener: ResponseListener<PriceBreakdownResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PriceBreakdownResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("proposal_id" to proposalId)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.getPriceBreakdown.
     */
    override fun createCall(): Call<PriceBreakdownResponse> = viaApi.getPriceBreakdown(mRequest)
}
