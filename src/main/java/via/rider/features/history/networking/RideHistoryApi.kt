package via.rider.features.history.networking

import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.frontend.WhoAmIRequired

interface RideHistoryApi {
    @WhoAmIRequired
    @POST("/ops/rider/payment/history")
    suspend fun getPaymentHistory(@Body request: RideHistoryPaymentRequest): RideHistoryPaymentResponse

    @WhoAmIRequired
    @POST("/ops/rider/ride/history/details")
    suspend fun getRideHistoryDetails(@Body request: RideHistoryDetailsReq): RideHistoryDetailsResponse?
}
