/*
 * Retrofit declaration of the rider logout call: a suspending POST that returns the parsed
 * LogoutResponse body.
 */
package via.rider.account.network

import retrofit2.http.POST
import via.rider.frontend.WhoAmIRequired
import via.rider.frontend.response.LogoutResponse

interface AccountApi {
    @POST("/ops/rider/account/logout")
    @WhoAmIRequired
    suspend fun logout(): LogoutResponse
}
