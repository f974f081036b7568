/*
 * Retrofit service for email and password login, created in LoginViewModel. The login action
 * annotation sits alongside the POST, and a failed call throws rather than returning a response.
 */
package via.rider.features.authentication.login.data.network

import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.frontend.SecureRequestAction
import via.rider.frontend.ViaRequestAction
import via.rider.features.authentication.login.data.network.model.LoginRequestBody
import via.rider.features.authentication.login.data.network.model.LoginResponse

internal interface LoginApi {
    @ViaRequestAction(SecureRequestAction.ACTION_LOGIN)
    @POST("/account/rider/login")
    suspend fun login(@Body body: LoginRequestBody): LoginResponse
}
