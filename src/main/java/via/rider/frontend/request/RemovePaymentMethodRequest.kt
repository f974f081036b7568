/*
 * Removes one payment method, named by its id under "payment_method_id".
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.DefaultCreditCardResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The id comes second, before cityId. If it is null, FieldsReq drops the key and the body holds
 * only common fields. The reply is read as a DefaultCreditCardResponse.
 */
class RemovePaymentMethodRequest(
    whoAmI: WhoAmI?,
    paymentMethodId: Long?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<DefaultCreditCardResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<DefaultCreditCardResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("payment_method_id" to paymentMethodId)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.removePaymentMethod.
     */
    override fun createCall(): Call<DefaultCreditCardResponse> = viaApi.removePaymentMethod(mRequest)
}
