/*
 * Checks an email address for a persona, sent under "email".
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.ValidateEmailForPersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * email comes second, before cityId and clientDetails. A null email omits the key.
 */
class ValidateEmailForPersonaRequest(
    whoAmI: WhoAmI?,
    email: String?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<ValidateEmailForPersonaResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<ValidateEmailForPersonaResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("email" to email)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.validateEmailForPersona.
     */
    override fun createCall(): Call<ValidateEmailForPersonaResponse> = viaApi.validateEmailForPersona(mRequest)
}
