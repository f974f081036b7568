package via.rider.features.common.use_case

import javax.inject.Inject
import via.rider.features.common.repository.CityRepository
import via.rider.frontend.entity.location.ViaLatLng

/**
 * Asks the server which city serves [location] and gives its id; null when the answer names no
 * city. A failed request throws its APIError to the caller.
 */
class GetCityIdFromLocationUseCase @Inject constructor(
    private val cityRepository: CityRepository,
) {
    suspend operator fun invoke(location: ViaLatLng?): Long? =
        cityRepository.getCity(location).cityInfo?.cityId
}
