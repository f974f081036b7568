/*
 * Applies a promo code by sending it under "promo_code" in a FieldsReq body.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.UsePromoCodeResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Parameters run whoAmI, clientDetails, promoCode, cityId, unlike FieldsReq's whoAmI, cityId,
 * clientDetails, and the constructor reorders them. A null promoCode is omitted from the body.
 */
class PromoCodeRequest(
    whoAmI: WhoAmI?,
    clientDetails: ClientDetails?,
    promoCode: String?,
    cityId: Long?,
    responseListener: ResponseListener<UsePromoCodeResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<UsePromoCodeResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("promo_code" to promoCode)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.usePromoCode.
     */
    override fun createCall(): Call<UsePromoCodeResponse> = viaApi.usePromoCode(mRequest)
}
