package via.rider.features.service_area.model

import via.rider.frontend.entity.location.PolygonGlobalSettings

/**
 * Holds merged and individual polygons as separate lists; global settings may be null.
 */
data class ServiceArea(
    val mergedPolygons: List<ServicePolygon>,
    val polygonList: List<ServicePolygon>,
    val polygonGlobalSettings: PolygonGlobalSettings?,
)
