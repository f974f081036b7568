package via.rider.features.service_area.model

import via.rider.frontend.entity.location.ViaLatLng

/**
 * The service area a selected location falls in: the polygon holding [location], or null when it
 * lies outside every service polygon.
 */
data class ServiceAreaSelection(
    val location: ViaLatLng,
    val polygon: ServicePolygon?,
) {
    val isInServiceArea: Boolean
        get() = polygon != null
}
