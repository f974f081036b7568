package via.rider.features.history.networking

import retrofit2.http.Body
import retrofit2.http.POST

interface RideHistoryApi {
    @POST("/ops/rider/payment/history")
    suspend fun getPaymentHistory(@Body request: RideHistoryPaymentRequest): RideHistoryPaymentResponse

    @POST("/ops/rider/ride/history/details")
    suspend fun getRideHistoryDetails(@Body request: RideHistoryDetailsReq): RideHistoryDetailsResponse?
}
