/*
 * Starts password recovery for a phone number or email. The value goes into a FieldsReq under the
 * key identifier, beside identity, city and client details, and createCall sends it to
 * forgotPassword.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.ForgotPasswordResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The order is whoAmI, phoneOrEmail, cityId, clientDetails. The identifier comes second here, not
 * after the common fields.
 */
class ForgotPasswordRequest(
    whoAmI: WhoAmI?,
    phoneOrEmail: String?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<ForgotPasswordResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<ForgotPasswordResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("identifier" to phoneOrEmail)), responseListener, errorListener) {
    /**
     * The client does not tell phone from email. The string is sent as given.
     */
    override fun createCall(): Call<ForgotPasswordResponse> = viaApi.forgotPassword(mRequest)
}
