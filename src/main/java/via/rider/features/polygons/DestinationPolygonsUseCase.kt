package via.rider.features.polygons

import javax.inject.Inject

/** The polygons a ride may end in, given the polygons it starts in. */
class DestinationPolygonsUseCase @Inject constructor() {
    /**
     * A city polygon is a destination when some origin polygon allows it: an origin without rules allows
     * every polygon, one with rules allows its allowed ids (all when that set is empty) minus its excluded ids.
     */
    fun getDestinationPolygons(originPolygons: List<GeoPolygon>, cityPolygons: List<GeoPolygon>): List<GeoPolygon> =
        cityPolygons.filter { destination ->
            originPolygons.any { origin ->
                val rules = origin.polygonBlockerRules ?: return@any true
                (rules.allowedDestinationPolygonIds.isEmpty() || destination.id in rules.allowedDestinationPolygonIds) &&
                    destination.id !in rules.excludedDestinationPolygonIds
            }
        }
}
