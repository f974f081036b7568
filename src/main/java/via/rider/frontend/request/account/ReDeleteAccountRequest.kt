/*
 * Repeats an account deletion, sending caller-supplied account data under "account_data".
 */
package via.rider.frontend.request.account

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.account.ReDeleteAccountResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * accountData is Any?, so its JSON shape is whatever Jackson makes of the passed object, and null
 * drops the key. Both listeners may be null.
 */
class ReDeleteAccountRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    accountData: Any?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<ReDeleteAccountResponse>?,
    errorListener: ErrorListener?,
) : RiderBaseRequest<ReDeleteAccountResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("account_data" to accountData)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.reDeleteAccount.
     */
    override fun createCall(): Call<ReDeleteAccountResponse> = viaApi.reDeleteAccount(mRequest)
}
