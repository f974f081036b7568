/*
 * Registers a new payment method, optionally for a persona. The PaymentMethodForInit and the
 * persona id go into a FieldsReq with identity, city and client details. createCall sends it
 * through viaSecureApi's initPaymentMethod.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.AddEditCreditCardResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Both the payment method and the persona id are nullable here, while EditPaymentMethodRequest
 * requires its method. A null persona id is still sent under persona_id.
 */
class PaymentMethodInitRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    paymentMethod: PaymentMethodForInit?,
    personaId: Long?,
    responseListener: ResponseListener<AddEditCreditCardResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<AddEditCreditCardResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("payment_method" to paymentMethod, "persona_id" to personaId)), responseListener, errorListener) {
    /**
     * The result type is AddEditCreditCardResponse, the same as for editing a method.
     */
    override fun createCall(): Call<AddEditCreditCardResponse> = viaSecureApi.initPaymentMethod(mRequest)
}
