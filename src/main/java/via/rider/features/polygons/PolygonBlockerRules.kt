package via.rider.features.polygons

/**
 * These sets hold GeoPolygon ids. PolygonSelector reads only excludedOriginPolygonIds.
 */
data class PolygonBlockerRules(
    val allowedDestinationPolygonIds: Set<Int>,
    val excludedDestinationPolygonIds: Set<Int>,
    val excludedOriginPolygonIds: Set<Int>
)
