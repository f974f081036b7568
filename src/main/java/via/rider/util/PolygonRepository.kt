package via.rider.util

import via.rider.features.service_area.model.ServicePolygon

/**
 * Keeps the polygon state the service-area debug reports show: the city's service areas, the
 * polygons that contain the origin, and whether destinations are aggregated over several origin
 * polygons.
 */
class PolygonRepository {
    /** The service areas last received; null until the first update. */
    var destinationPolygons: List<ServicePolygon>? = null
        private set

    private var containingPolygons: List<ServicePolygon>? = null
    private var useMultipleOriginPolygons = false

    fun updateServiceAreas(updatedServiceAreas: List<ServicePolygon>) {
        destinationPolygons = updatedServiceAreas
    }

    fun updateContainingPolygons(containingPolygons: List<ServicePolygon>?) {
        this.containingPolygons = containingPolygons
    }

    fun setUseMultipleOriginPolygons(useMultipleOriginPolygons: Boolean) {
        this.useMultipleOriginPolygons = useMultipleOriginPolygons
    }

    /**
     * Service areas served by the same supplier as the origin polygon, or by any of the origin
     * polygons when several are used. Null while either list is unknown.
     */
    fun getPermittedDestinationPolygons(): List<ServicePolygon>? {
        val areas = destinationPolygons ?: return null
        val origins = containingPolygons ?: return null
        val consideredOrigins = if (useMultipleOriginPolygons) origins else origins.take(1)
        val suppliers = consideredOrigins.map { it.rideSupplier }.toSet()
        return areas.filter { it.rideSupplier in suppliers }
    }

    /** True when destinations are gathered from more than one origin polygon. */
    fun isDestinationAggregated(): Boolean =
        useMultipleOriginPolygons && (containingPolygons?.size ?: 0) > 1

    /** Forgets the origin state after a report; the service areas are kept. */
    fun resetDebugState() {
        containingPolygons = null
        useMultipleOriginPolygons = false
    }
}
