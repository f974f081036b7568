/*
 * Asks the backend to cancel a ride proposal. The constructor packs the rider's identity, city and
 * client details together with the proposal id into one FieldsReq body, and createCall hands that
 * body to the cancelRideProposal endpoint.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.CancelRideProposalResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The order is whoAmI, proposalId, cityId. Both ids are Long?, so positional callers must keep
 * this order.
 */
class CancelRideProposalRequest(
    whoAmI: WhoAmI?,
    proposalId: Long?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<CancelRideProposalResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<CancelRideProposalResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("proposal_id" to proposalId)), responseListener, errorListener) {
    /**
     * The proposal id travels inside mRequest under the key proposal_id. A null id is still put in
     * the map.
     */
    override fun createCall(): Call<CancelRideProposalResponse> = viaApi.cancelRideProposal(mRequest)
}
