/*
 * The provider name and the rider's account id are put in a FieldsReq with identity, city and
 * client details. createCall sends the body through viaSecureApi's initPaymentProvider.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.InitPaymentProviderResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks the backend for a provider's client data (e.g. Braintree's client token) for the rider's account. */
class InitPaymentProviderRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    providerName: String,
    accountId: String?,
    responseListener: ResponseListener<InitPaymentProviderResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<InitPaymentProviderResponse, FieldsReq>(
    FieldsReq(whoAmI, cityId, clientDetails, mapOf("payment_provider" to providerName, "account_id" to accountId)),
    responseListener,
    errorListener,
) {
    /**
     * providerName is non-null, so payment_provider always has a value, while account_id may be
     * null. The call goes through viaSecureApi, as EditPaymentMethodRequest and
     * PaymentMethodInitRequest do.
     */
    override fun createCall(): Call<InitPaymentProviderResponse> = viaSecureApi.initPaymentProvider(mRequest)
}
