/*
 * Fetches passenger types for a proposal. The constructor builds a dedicated
 * PassengersTypesRequestBody from identity, city, client details and proposal id, not a FieldsReq,
 * and createCall sends it to getPassengersTypes.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.PassengersTypesRequestBody
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The proposal id is handed to PassengersTypesRequestBody as its fourth positional argument, so
 * its place there must match that class's constructor.
 */
class GetPassengersTypesRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    proposalId: Long?,
    responseListener: ResponseListener<GetPassengersTypesResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetPassengersTypesResponse, PassengersTypesRequestBody>(PassengersTypesRequestBody(whoAmI, cityId, clientDetails, proposalId), responseListener, errorListener) {
    override fun createCall(): Call<GetPassengersTypesResponse> = viaApi.getPassengersTypes(mRequest)
}
