package via.rider.features.passengers_and_luggage.network

import retrofit2.http.Body
import retrofit2.http.POST

interface PassengersAndLuggageApi {
    @POST("/ops/rider/ride/passengers_and_luggage/options")
    suspend fun getPassengersAndLuggageOptions(@Body request: PassengersAndLuggageOptionsRequest): PassengersAndLuggageOptions
}
