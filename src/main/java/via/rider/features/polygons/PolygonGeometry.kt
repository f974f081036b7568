package via.rider.features.polygons

import javax.inject.Inject
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.Point
import org.locationtech.jts.geom.Polygon

/**
 * Utility class for performing geometric operations such as computing polygon area,
 * and checking if a point is inside a polygon using the JTS topology suite.
 */
class PolygonGeometry @Inject constructor() {
    /**
     * The default factory uses floating precision and SRID 0, so longitude and latitude are
     * treated as plain planar x and y.
     */
    private val factory = GeometryFactory()

    /**
     * Converts a [GeoPoint] to a JTS [Coordinate].
     * Note: JTS uses (x = longitude, y = latitude) order.
     *
     * @return A JTS Coordinate.
     */
    private fun GeoPoint.toCoordinate() = Coordinate(longitude, latitude)

    /**
     * Converts a [GeoPoint] to a JTS [Point].
     *
     * @return A JTS Point geometry.
     */
    private fun GeoPoint.toPoint(): Point = factory.createPoint(this.toCoordinate())

    /**
     * Converts this [GeoPolygon] instance to a JTS [Polygon] geometry.
     *
     * @return A JTS Polygon.
     */
    private fun GeoPolygon.toPolygon(): Polygon {
        // A new JTS polygon is built on every call. areaOf and isPointInPolygon each repeat this
        // work.
        return createPolygon(vertices)
    }

    /**
     * Builds a JTS [Polygon] geometry from the given list of [GeoPoint] vertices.
     * If the polygon is not closed (first and last vertex are not the same), it will be auto-closed.
     *
     * @param vertices The list of vertices defining the polygon.
     * @return A JTS Polygon geometry.
     */
    fun createPolygon(vertices: List<GeoPoint>): Polygon {
        val coords = vertices.map { it.toCoordinate() }
        // A JTS LinearRing must be closed and have at least four coordinates. A three-vertex
        // triangle becomes four coordinates here. Input that is already closed needs four
        // vertices, or createLinearRing throws.
        val closedCoords = if (coords.first() != coords.last()) coords + coords.first() else coords
        val ring = factory.createLinearRing(closedCoords.toTypedArray())
        return factory.createPolygon(ring)
    }

    /**
     * Computes the area of the given polygon in degrees^2 (not meters^2).
     *
     * @param polygon The polygon whose area should be computed.
     * @return The area as a [Double].
     */
    fun areaOf(polygon: GeoPolygon): Double {
        // The area is in planar squared degrees. It serves as a size ranking between polygons, not
        // a ground area.
        return polygon.toPolygon().area
    }

    /**
     * Checks if a point is within or touching the polygon defined by the given vertices.
     *
     * @param point The point to check.
     * @param polygonVertices The list of GeoPoint vertices to define the polygon.
     * @return True if the point is within or on the edge of the polygon; otherwise, false.
     */
    fun isPointInVertices(point: GeoPoint, polygonVertices: List<GeoPoint>): Boolean {
        // covers counts boundary points, unlike contains.
        return createPolygon(polygonVertices).covers(point.toPoint())
    }

    /**
     * Checks if a point is within or touching a [GeoPolygon] instance.
     *
     * @param point The point to check.
     * @param polygon The polygon to check against.
     * @return True if the point is within or on the edge of the polygon; otherwise, false.
     */
    fun isPointInPolygon(point: GeoPoint, polygon: GeoPolygon): Boolean {
        // Because covers counts the boundary, a point on an edge shared by two polygons matches
        // both.
        return polygon.toPolygon().covers(point.toPoint())
    }
}
