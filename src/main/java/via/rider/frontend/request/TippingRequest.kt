/*
 * Sends a tip, either as a selected preset position or as a custom amount, with optional nonce
 * details.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.TippingResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Nothing here requires exactly one of selectedTipPosition and customTipAmount. Each is omitted
 * when null, so both, one or neither may reach the server.
 */
class TippingRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    selectedTipPosition: Int?,
    customTipAmount: Int?,
    nonceDetails: NonceDetails?,
    responseListener: ResponseListener<TippingResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<TippingResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("selected_tip_position" to selectedTipPosition, "custom_tip_amount" to customTipAmount, "nonce_details" to nonceDetails)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.tip.
     */
    override fun createCall(): Call<TippingResponse> = viaApi.tip(mRequest)
}
