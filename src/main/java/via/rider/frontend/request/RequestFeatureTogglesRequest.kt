/*
 * Fetches feature toggles, telling the server which payment method types the client supports.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * A null list drops "supported_payment_methods". An empty list is non-null, so it is kept and sent
 * as an empty array.
 */
class RequestFeatureTogglesRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    supportedPaymentMethods: List<PaymentMethodType>?,
    responseListener: ResponseListener<FeatureTogglesResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<FeatureTogglesResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("supported_payment_methods" to supportedPaymentMethods)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.getFeatureToggles.
     */
    override fun createCall(): Call<FeatureTogglesResponse> = viaApi.getFeatureToggles(mRequest)
}
