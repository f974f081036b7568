/*
 * Retrofit service that creates a rider account. CreateAccountUseCase calls it inside runCatching,
 * so a thrown HTTP or network failure becomes a failed Result.
 */
package via.rider.features.authentication.signup.data.network

import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.frontend.SecureRequestAction
import via.rider.frontend.ViaRequestAction
import via.rider.features.authentication.signup.data.network.model.CreateAccountRequestBody
import via.rider.features.authentication.signup.data.network.model.CreateAccountResponse

interface SignupApi {
    @ViaRequestAction(SecureRequestAction.ACTION_SIGN_UP)
    @POST("/account/rider/create")
    suspend fun createAccount(@Body body: CreateAccountRequestBody): CreateAccountResponse
}
