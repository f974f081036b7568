/*
 * Merges service polygons into one outline with JTS. Each ServicePolygon becomes a JTS polygon
 * through PolygonGeometry, CascadedPolygonUnion joins the shapes, and extractRings turns each
 * resulting polygon back into GeoPoint rings.
 */
package via.rider.features.service_area.usecase

import com.google.android.gms.maps.model.LatLng
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.geom.MultiPolygon
import org.locationtech.jts.geom.Polygon
import via.rider.features.polygons.GeoPoint
import via.rider.features.polygons.PolygonGeometry
import via.rider.features.service_area.model.ServicePolygon
import via.rider.features.service_area.toGeoPoint

class ServiceAreaPolygonUnion {
    private val polygonBuilder = PolygonGeometry()

    fun unionToRings(polygons: List<ServicePolygon>): List<List<GeoPoint>> {
        val geometries = ArrayList<Geometry>(polygons.size)
        for (polygon in polygons) {
            val geoPoints = polygon.latLngList.map(LatLng::toGeoPoint)
            geometries.add(polygonBuilder.createPolygon(geoPoints))
        }
        val unioned = org.locationtech.jts.operation.union.CascadedPolygonUnion.union(geometries)
        // A single Polygon, or each part of a MultiPolygon, yields its exterior ring followed by
        // its holes. The flat result has no separator, so only order ties a hole to the exterior
        // before it. A null or other geometry result gives an empty list.
        return when (unioned) {
            is Polygon -> {
                extractRings(unioned)
            }

            is MultiPolygon -> {
                val rings = mutableListOf<List<GeoPoint>>()
                for (i in 0 until unioned.numGeometries) {
                    val polygon = unioned.getGeometryN(i) as Polygon
                    rings += extractRings(polygon)
                }
                rings
            }

            else -> emptyList()
        }
    }

    private fun extractRings(polygon: Polygon): List<List<GeoPoint>> {
        // JTS rings are closed, so each returned ring ends with a repeat of its first point.
        val exteriorRing = listOf(polygon.exteriorRing.coordinates)
        val interiorRings = (0 until polygon.numInteriorRing).map { index ->
            polygon.getInteriorRingN(index).coordinates
        }
        // y becomes the first GeoPoint argument and x the second. This must stay in step with the
        // axis order used by createPolygon.
        return (exteriorRing + interiorRings).map { coords ->
            coords.map { coordinate -> GeoPoint(coordinate.y, coordinate.x) }
        }
    }
}
