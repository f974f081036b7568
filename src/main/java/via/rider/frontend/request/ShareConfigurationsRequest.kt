/*
 * Fetches share configurations with a FieldsReq that has no extra keys, so only the common fields
 * are sent.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * A plain FieldsReq is built here with the default empty map. GetShareConfigurationsReq has the
 * same shape but is not the type this request sends.
 */
class ShareConfigurationsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<GetShareConfigurationsResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetShareConfigurationsResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.getShareConfigurations.
     */
    override fun createCall(): Call<GetShareConfigurationsResponse> = viaApi.getShareConfigurations(mRequest)
}
