/*
 * The body is just identity, city and client details in a FieldsReq without extra fields, and
 * createCall posts it to getAvailablePaymentMethods.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Lists the payment methods the rider may add in the city. */
class GetAvailablePaymentMethodsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<GetAvailablePaymentMethodsResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetAvailablePaymentMethodsResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails), responseListener, errorListener) {
    /**
     * This lookup goes through viaApi, not viaSecureApi, unlike the requests that add, edit or
     * initialise payment methods.
     */
    override fun createCall(): Call<GetAvailablePaymentMethodsResponse> = viaApi.getAvailablePaymentMethods(mRequest)
}
