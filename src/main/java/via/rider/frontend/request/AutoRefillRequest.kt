/*
 * Sets auto-refill on or off, with nonce details, in a FieldsReq alongside identity, city and
 * client details. isRefill is a non-null Boolean, so "auto_refill" is always true or false, while
 * "nonce_details" may be null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.SetAutoRefillResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class AutoRefillRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    isRefill: Boolean,
    clientDetails: ClientDetails?,
    nonceDetails: NonceDetails?,
    responseListener: ResponseListener<SetAutoRefillResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<SetAutoRefillResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("auto_refill" to isRefill, "nonce_details" to nonceDetails)), responseListener, errorListener) {
    /**
     * Builds the Retrofit call from the FieldsReq held by the base request.
     */
    override fun createCall(): Call<SetAutoRefillResponse> = viaApi.setAutoRefill(mRequest)
}
