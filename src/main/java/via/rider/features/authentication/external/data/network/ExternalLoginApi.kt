/*
 * Retrofit service for the web SSO login URL. It is a suspend POST whose parsed response comes
 * back directly, and a non-2xx reply throws instead of returning.
 */
package via.rider.features.authentication.external.data.network

import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.features.authentication.external.data.network.model.GetSsoLoginUrlRequestBody
import via.rider.features.authentication.external.data.network.model.GetSsoLoginUrlResponse

interface ExternalLoginApi {
    @POST("/account/rider/external_login/sso_url")
    suspend fun getSsoLoginUrl(@Body body: GetSsoLoginUrlRequestBody): GetSsoLoginUrlResponse
}
