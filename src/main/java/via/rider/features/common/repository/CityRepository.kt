package via.rider.features.common.repository

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.response.GetCityResponse

/** Resolves the city that serves a location. */
interface CityRepository {
    suspend fun getCity(location: ViaLatLng?): GetCityResponse
}
