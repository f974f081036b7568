package via.rider.features.edit_ride_in_wfr.network

import retrofit2.http.Body
import retrofit2.http.POST

/** Changing passengers and luggage of a booked ride while waiting for it: price estimate, then confirm. */
interface EditRideApi {
    @POST("/ops/rider/ride/edit/estimate")
    suspend fun editRideEstimateChange(@Body request: EditRideRequest): EditRideEstimateChangeResponse

    @POST("/ops/rider/ride/edit/confirm")
    suspend fun editRideConfirmPriceChange(@Body request: EditRideRequest): EditRideConfirmPriceChangeResponse
}
