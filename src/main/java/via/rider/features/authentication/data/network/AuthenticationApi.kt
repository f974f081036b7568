/*
 * A Retrofit interface for two authentication POST calls, each sending its body object.
 */
package via.rider.features.authentication.data.network

import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.features.authentication.data.network.model.ChangePasswordRequestBody
import via.rider.features.authentication.data.network.model.ChangePasswordResponse
import via.rider.features.authentication.data.network.model.RiderUnauthorizedRequestBody

interface AuthenticationApi {
    /**
     * The leading slash makes Retrofit resolve the path from the host root, ignoring any path in
     * the base URL.
     */
    @POST("/account/rider/password/change")
    suspend fun changePassword(@Body body: ChangePasswordRequestBody): ChangePasswordResponse

    @POST("/account/rider/unauthorized/notify")
    suspend fun notifyRiderUnauthorized(@Body body: RiderUnauthorizedRequestBody)
}
