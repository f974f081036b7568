/*
 * Sets auto-renew on or off in a FieldsReq alongside identity, city and client details. autoRenew
 * is a non-null Boolean, so "auto_renew" is always true or false.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.SetAutoRenewResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class AutoRenewRequest(
    whoAmI: WhoAmI?,
    autoRenew: Boolean,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<SetAutoRenewResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<SetAutoRenewResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("auto_renew" to autoRenew)), responseListener, errorListener) {
    /**
     * Builds the Retrofit call from the FieldsReq held by the base request.
     */
    override fun createCall(): Call<SetAutoRenewResponse> = viaApi.setAutoRenew(mRequest)
}
