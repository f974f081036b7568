/*
 * Registers and removes the rider's push token on the backend. Posting returns a Call to execute
 * or enqueue, while deleting suspends.
 */
package via.rider.features.user_engagement.push_notifications.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Query
import via.rider.frontend.WhoAmIRequired

/** The rider's push token on the notification service. */
interface FcmTokenApi {
    /**
     * The response body is discarded as Unit.
     */
    @POST("/notifications/push_token")
    @WhoAmIRequired
    fun sendFcmTokenToServer(@Body request: PushTokenRequest): Call<Unit>

    /**
     * The token is selected by the userType and appId query values, with no body.
     */
    @DELETE("/notifications/push_token")
    @WhoAmIRequired
    suspend fun deleteFcmToken(@Query("userType") userType: String, @Query("appId") appId: String): Unit
}
