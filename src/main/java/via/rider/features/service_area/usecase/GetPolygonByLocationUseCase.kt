/*
 * Reads servicePolygons from the shared PolygonsUpdateDelegate on each call, so the result follows
 * the latest polygons. Each polygon is tested for containment first; only when none holds the
 * point, and the caller asks for it, is the polygon with the least distance returned. execute and
 * findPolygon both forward to getPolygon.
 */
package via.rider.features.service_area.usecase

import javax.inject.Inject

import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import via.rider.features.polygons.GeoPoint
import via.rider.features.polygons.PolygonGeometry
import via.rider.features.service_area.model.ServicePolygon
import via.rider.features.service_area.toGeoPoint
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate

/**
 * Finds the service polygon that contains a location. With [shouldSearchOnClosest], a location
 * outside every polygon gets the nearest one instead of null.
 */
class GetPolygonByLocationUseCase @Inject constructor(private val polygonsUpdateDelegate: PolygonsUpdateDelegate) {
    private val geometry = PolygonGeometry()

    fun getPolygon(latLng: GeoPoint?, shouldSearchOnClosest: Boolean): ServicePolygon? {
        if (latLng == null) return null
        // A ring needs at least three vertices, so smaller polygons are left out of both the
        // containment test and the nearest search.
        val polygons = polygonsUpdateDelegate.servicePolygons.filter { it.latLngList.size >= 3 }
        val vertices = polygons.associateWith { polygon -> polygon.latLngList.map { it.toGeoPoint() } }
        // The first containing polygon in list order wins, so overlapping polygons resolve to the
        // earlier one.
        vertices.entries.firstOrNull { (_, ring) -> geometry.isPointInVertices(latLng, ring) }?.let { return it.key }
        if (!shouldSearchOnClosest) return null
        // Coordinate takes x then y, so longitude comes before latitude.
        val point = GeometryFactory().createPoint(Coordinate(latLng.longitude, latLng.latitude))
        // The distance is measured in degree units on a flat plane, not in metres. With no
        // polygons left after the filter, the result is null.
        return vertices.minByOrNull { (_, ring) -> geometry.createPolygon(ring).distance(point) }?.key
    }

    fun execute(latLng: GeoPoint?, shouldSearchOnClosest: Boolean): ServicePolygon? = getPolygon(latLng, shouldSearchOnClosest)

    fun findPolygon(latLng: GeoPoint?, shouldSearchOnClosest: Boolean): ServicePolygon? = getPolygon(latLng, shouldSearchOnClosest)
}
