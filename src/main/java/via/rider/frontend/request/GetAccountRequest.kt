/*
 * The body carries only identity, city and client details, with no fields map, and createCall
 * sends it to the getAccount endpoint.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Loads the rider account: profile, personas, purchase options. */
class GetAccountRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<GetAccountResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetAccountResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails), responseListener, errorListener) {
    /**
     * The result arrives as a GetAccountResponse through the listener passed to the constructor.
     */
    override fun createCall(): Call<GetAccountResponse> = viaApi.getAccount(mRequest)
}
