package via.rider.features.polygons

/**
 * Represents a polygon defined by a list of GeoPoint vertices.
 *
 * - Requires at least 3 vertices.
 *
 * @property vertices The GeoPoint vertices of the polygon.
 */
data class GeoPolygon(
    val id: Int,
    val vertices: List<GeoPoint>,
    val polygonBlockerRules: PolygonBlockerRules?
) {
    /**
     * Construction throws IllegalArgumentException below three vertices. Closing the ring later
     * adds a fourth point.
     */
    init {
        require(vertices.size >= 3) { "A polygon must have at least 3 vertices." }
    }

    /**
     * This label reads "Polygon", not the class name.
     */
    override fun toString(): String =
        "Polygon(id=$id, vertices=$vertices, polygonBlockerRules=$polygonBlockerRules)"
}
