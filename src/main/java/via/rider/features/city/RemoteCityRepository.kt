package via.rider.features.city

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.response.GetCityResponse

/** Asks the server which city serves a location. */
interface RemoteCityRepository {
    suspend fun getCityByLocation(location: ViaLatLng?): GetCityResponse
}
