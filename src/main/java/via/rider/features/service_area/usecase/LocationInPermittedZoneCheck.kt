/*
 * Checks a point against the service polygons and service zone polygons held in a
 * PolygonsUpdateDelegate, so each answer follows whatever those lists hold at call time.
 */
package via.rider.features.service_area.usecase

import via.rider.features.polygons.GeoPoint
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import via.rider.infra.logging.ViaLogger
import via.rider.util.GeoUtils

class LocationInPermittedZoneCheck(
    private val polygonsUpdateDelegate: PolygonsUpdateDelegate
) : (GeoPoint) -> Boolean {

    /**
     * True only when the location lies inside a service polygon and outside every service zone
     * polygon (the zones a destination may not be in).
     */
    override fun invoke(location: GeoPoint): Boolean {
        val locationInServiceZone = GeoUtils.isInPolygons(
            polygonsUpdateDelegate.servicePolygons,
            location
        )
        // An empty zone list short-circuits to false, so when there are no zone polygons nothing
        // is excluded.
        val isOutOfPermittedAreas = polygonsUpdateDelegate.serviceZonePolygons.isNotEmpty() &&
                GeoUtils.isInPolygons(
                    polygonsUpdateDelegate.serviceZonePolygons,
                    location
                )
        // takeUnless gives null when the point is in a zone, and the elvis turns that into false.
        // For example, a point inside a service polygon that also lies inside a zone gives false.
        val isLocationInPermittedZone = locationInServiceZone.takeUnless { isOutOfPermittedAreas } ?: false
        LOGGER.debug("isLocationInPermittedZone $isLocationInPermittedZone, locationInServiceZone $locationInServiceZone")
        return isLocationInPermittedZone
    }

    companion object{
        private val LOGGER = ViaLogger.getLogger(LocationInPermittedZoneCheck::class.java)
    }
}
