/*
 * Builds the body for opening a payment session and sends it through viaSecureApi, the only
 * request in this set that does not use viaApi. The provider name prefers
 * serverPaymentProviderType and falls back to paymentProviderType's providerName. When both are
 * null, FieldsReq drops "payment_provider" entirely. clientData, paymentAction and buyTraveler are
 * non-null, so their keys are always written, with buy_traveler sent even when false. Every
 * nullable argument that is null is left out of the JSON.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderClientData
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.PaymentSessionResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Opens a payment session with the provider for an action (adding a method, a purchase); unset fields are left out. */
class PaymentSessionRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    paymentProviderType: PaymentProviderType?,
    serverPaymentProviderType: String?,
    clientData: PaymentProviderClientData,
    paymentAction: PaymentAction,
    purchaseId: String?,
    priceInCents: Int?,
    paymentMethodType: PaymentMethodType?,
    tickets: Map<String?, Int?>?,
    buyTraveler: Boolean,
    nonce: String?,
    configId: String?,
    responseListener: ResponseListener<PaymentSessionResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PaymentSessionResponse, FieldsReq>(
    FieldsReq(
        whoAmI, cityId, clientDetails,
        mapOf(
            "payment_provider" to (serverPaymentProviderType ?: paymentProviderType?.providerName),
            "client_data" to clientData,
            "payment_action" to paymentAction,
            "purchase_id" to purchaseId,
            "price_in_cents" to priceInCents,
            "payment_method_type" to paymentMethodType,
            "tickets" to tickets,
            "buy_traveler" to buyTraveler,
            "nonce" to nonce,
            "config_id" to configId,
        ),
    ),
    responseListener,
    errorListener,
) {
    /**
     * Only builds the Retrofit Call from mRequest; creating a Call does not send it.
     */
    override fun createCall(): Call<PaymentSessionResponse> = viaSecureApi.createPaymentSession(mRequest)
}
