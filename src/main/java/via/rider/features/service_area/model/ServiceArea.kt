package via.rider.features.service_area.model

import via.rider.frontend.entity.location.PolygonGlobalSettings

/**
 * Holds merged and individual polygons as separate lists; global settings may be null.
 */
data class ServiceArea(
    val mergedPolygons: List<ServicePolygon>,
    val polygonList: List<ServicePolygon>,
    val polygonGlobalSettings: PolygonGlobalSettings?,
) {
    val allPolygons: List<ServicePolygon> get() = polygonList

    /** The polygons a ride may start in; overlays are drawn over them. */
    val originPolygons: List<ServicePolygon> get() = polygonList.filterNot { it.isOverlay }

    val globalSettings: PolygonGlobalSettings? get() = polygonGlobalSettings

    fun getPolygons(): List<ServicePolygon> = polygonList
}
