package via.rider.features.authentication.login.data.network

import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.features.authentication.login.data.network.model.LoginRequestBody
import via.rider.features.authentication.login.data.network.model.LoginResponse

internal interface LoginApi {
    @POST("/account/rider/login")
    suspend fun login(@Body body: LoginRequestBody): LoginResponse
}
