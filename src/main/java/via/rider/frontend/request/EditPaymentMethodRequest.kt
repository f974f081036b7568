/*
 * Sends a changed payment method for an existing one. The constructor puts the method's id and its
 * new PaymentMethodForInit into a FieldsReq with identity, city and client details. createCall
 * routes the body through viaSecureApi rather than viaApi.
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

/** Replaces the details of one of the rider's payment methods (e.g. a re-entered card). */
class EditPaymentMethodRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    paymentMethodId: Long,
    paymentMethod: PaymentMethodForInit,
    responseListener: ResponseListener<AddEditCreditCardResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<AddEditCreditCardResponse, FieldsReq>(
    FieldsReq(whoAmI, cityId, clientDetails, mapOf("payment_method_id" to paymentMethodId, "payment_method" to paymentMethod)),
    responseListener,
    errorListener,
) {
    /**
     * paymentMethodId and paymentMethod are non-null, so both keys always carry a value. The
     * response type is AddEditCreditCardResponse, the same type that PaymentMethodInitRequest
     * uses.
     */
    override fun createCall(): Call<AddEditCreditCardResponse> = viaSecureApi.editPaymentMethod(mRequest)
}
