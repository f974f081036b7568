package via.rider.features.service_area.mapper

import javax.inject.Inject
import via.rider.features.polygons.GeoPolygon
import via.rider.features.polygons.PolygonBlockerRules
import via.rider.features.service_area.model.ServiceArea
import via.rider.features.service_area.toGeoPoint

/**
 * The polygons of a service area by city id, overlays left out. The permissions of the global settings
 * become blocker rules: a polygon that may not originate excludes itself as an origin, and every polygon
 * excludes the ones that may not terminate as destinations.
 */
class PolygonsFromServiceAreaMapper @Inject constructor() {
    fun map(serviceArea: ServiceArea): Map<Long, List<GeoPolygon>> {
        val permissions = serviceArea.polygonGlobalSettings?.polygonPermissionsMap
        val noTermination = permissions?.filterValues { it.canTerminate() == false }?.keys.orEmpty()
        return serviceArea.polygonList.filter { !it.isOverlay && it.latLngList.size >= 3 }
            .groupBy({ it.cityId }) { polygon ->
                GeoPolygon(
                    polygon.id,
                    polygon.latLngList.map { it.toGeoPoint() },
                    permissions?.let {
                        PolygonBlockerRules(
                            allowedDestinationPolygonIds = emptySet(),
                            excludedDestinationPolygonIds = noTermination,
                            excludedOriginPolygonIds = if (it[polygon.id]?.canOriginate() == false) setOf(polygon.id) else emptySet(),
                        )
                    },
                )
            }
    }
}
