/*
 * Makes a purchase of an option or subscription, sending "option_id", "subscription_id" and
 * "nonce_details" beside the common fields.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.MakePurchaseResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Each of the three extra values is dropped when null. Nothing here demands that optionId or
 * subscriptionId be set, so a call with both null sends neither.
 */
class PurchaseRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    optionId: Long?,
    subscriptionId: Long?,
    clientDetails: ClientDetails?,
    nonceDetails: NonceDetails?,
    responseListener: ResponseListener<MakePurchaseResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<MakePurchaseResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("option_id" to optionId, "subscription_id" to subscriptionId, "nonce_details" to nonceDetails)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.makePurchase.
     */
    override fun createCall(): Call<MakePurchaseResponse> = viaApi.makePurchase(mRequest)
}
