/*
 * Fetches the rider's commuter benefits for a city. The body holds only identity, city and client
 * details, with no extra fields map, and createCall sends it to getCommuterBenefits.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GetCommuterBenefitsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * This request carries no parameter of its own beyond the common trio, so FieldsReq is built
 * without a map argument.
 */
class CommuterBenefitsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<GetCommuterBenefitsResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetCommuterBenefitsResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails), responseListener, errorListener) {
    override fun createCall(): Call<GetCommuterBenefitsResponse> = viaApi.getCommuterBenefits(mRequest)
}
