/*
 * Gets the service area response from GetPolygonsUseCase and maps it to the domain model. It keeps
 * only the polygons stored under the current city id and adds the flag for multiple origin
 * polygons.
 */
package via.rider.features.service_area.usecase

import javax.inject.Inject
import via.rider.features.city.CityManager
import via.rider.features.service_area.mapper.PolygonsFromServiceAreaMapper
import via.rider.features.service_area.mapper.ServiceAreaResponseMapper
import via.rider.features.service_area.model.CityServiceArea

class GetCityServiceAreaUseCase @Inject constructor(
    private val getPolygonsUseCase: GetPolygonsUseCase,
    private val serviceAreaNetworkMapper: ServiceAreaResponseMapper,
    private val polygonsFromServiceAreaMapper: PolygonsFromServiceAreaMapper,
    private val cityManager: CityManager
) {
    suspend operator fun invoke(): CityServiceArea? {
        val serviceAreaResponse = getPolygonsUseCase.invoke(false)

        // The result is null when no response arrives or the mapper returns null. A city id
        // missing from the mapped polygons gives an empty list, not null. A missing
        // global-settings block makes the multiple-origin flag false.
        return serviceAreaResponse?.let(serviceAreaNetworkMapper)
            ?.let { serviceArea ->
                CityServiceArea(
                    cityPolygons = polygonsFromServiceAreaMapper.map(
                        serviceArea
                    ).get(cityManager.getCurrentCityId()).orEmpty(),
                    serviceArea.polygonGlobalSettings?.isUseMultipleOriginPolygons == true
                )
            }
    }
}
