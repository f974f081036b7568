/*
 * Deletes the rider's account with a FieldsReq holding only the common fields.
 */
package via.rider.frontend.request.account

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.account.DeleteAccountResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Both listeners are nullable here, unlike most requests in this set, and are passed to the base
 * unchanged.
 */
class DeleteAccountRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<DeleteAccountResponse>?,
    errorListener: ErrorListener?,
) : RiderBaseRequest<DeleteAccountResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.deleteAccount.
     */
    override fun createCall(): Call<DeleteAccountResponse> = viaApi.deleteAccount(mRequest)
}
