/*
 * Validates a token from an external login provider. The provider name and the token go into a
 * FieldsReq with identity, city and client details, and createCall sends it to
 * validateExternalLogin.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.ExternalLoginValidateResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The order here is clientDetails before cityId, unlike most requests in this package. The
 * provider is sent under external_login_provider.
 */
class ExternalLoginValidateRequest(
    whoAmI: WhoAmI?,
    clientDetails: ClientDetails?,
    cityId: Long?,
    provider: String?,
    token: String?,
    responseListener: ResponseListener<ExternalLoginValidateResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<ExternalLoginValidateResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("external_login_provider" to provider, "token" to token)), responseListener, errorListener) {
    /**
     * Neither the provider nor the token is checked on the client.
     */
    override fun createCall(): Call<ExternalLoginValidateResponse> = viaApi.validateExternalLogin(mRequest)
}
