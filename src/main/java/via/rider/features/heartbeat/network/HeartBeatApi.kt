package via.rider.features.heartbeat.network

import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.frontend.WhoAmIRequired
import via.rider.frontend.request.body.HeartBeatRequest
import via.rider.frontend.response.HeartBeatResponse

interface HeartBeatApi {
    @POST("/ops/rider/heartbeat")
    @WhoAmIRequired
    suspend fun sendHeartBeatRequest(@Body request: HeartBeatRequest): HeartBeatResponse
}
