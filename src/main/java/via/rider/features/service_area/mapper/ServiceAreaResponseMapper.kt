/*
 * Turns a service area network response into the ServiceArea model. Both the merged polygons and
 * the polygon list go through the same polygon mapper, and the global settings are copied
 * unchanged.
 */
package via.rider.features.service_area.mapper

import javax.inject.Inject
import via.rider.features.service_area.model.ServiceArea
import via.rider.frontend.response.ServiceAreaResponse

class ServiceAreaResponseMapper @Inject constructor(
    private val servicePolygonFromNetworkMapper: ServicePolygonMapper
) : (ServiceAreaResponse) -> ServiceArea {

    override fun invoke(response: ServiceAreaResponse): ServiceArea =
        ServiceArea(
            mergedPolygons = response.mergedPolygons.map {
                // The whole response is passed in so that each polygon can look up its style.
                servicePolygonFromNetworkMapper(it, response)
            },
            polygonList = response.polygonList.map {
                servicePolygonFromNetworkMapper(it, response)
            },
            polygonGlobalSettings = response.polygonGlobalSettings
        )
}
