package via.rider.features.polygons

import javax.inject.Inject
import via.rider.features.service_area.model.CityServiceArea

/**
 * Handles the logic for selecting the appropriate polygon(s) from a list of polygons.
 * Filtering is based on origin blocker rules and optional smallest-area selection.
 */
class PolygonSelector @Inject constructor() {
    private val geometry = PolygonGeometry()

    /**
     * Drops any polygon whose excludedOriginPolygonIds names an id in this same list, including
     * its own id. For example, if A excludes B and both match, only B is kept. A null rules object
     * or a null set keeps the polygon.
     */
    private fun filterBlocked(polygons: List<GeoPolygon>): List<GeoPolygon> {
        val availableIds = polygons.map { it.id }.toSet()

        return polygons.filter { polygon ->
            polygon.polygonBlockerRules?.excludedOriginPolygonIds
                ?.intersect(availableIds)
                ?.isEmpty() ?: true
        }
    }

    /**
     * Finds the best matching polygon(s) that contain the given origin point.
     * When multiple origin polygons are allowed, blocker filtering is applied to the matches;
     * otherwise only the smallest matching polygon is returned.
     *
     * @param origin The GeoPoint representing the origin location.
     * @param cityServiceArea The city service area used for selection rules.
     * @return A list containing the selected polygon(s), or empty if none match.
     */
    fun findNearestPolygon(
        origin: GeoPoint,
        cityServiceArea: CityServiceArea
    ): List<GeoPolygon> {
        var matchingPolygons = cityServiceArea.cityPolygons.filter {
            geometry.isPointInPolygon(origin, it)
        }

        // Filtering runs only when there are at least two matches and multiple origins are
        // enabled, so a single match is never dropped.
        if (matchingPolygons.size > 1 && cityServiceArea.isUseMultipleOriginPolygons) {
            matchingPolygons = filterBlocked(matchingPolygons)
        }

        // The empty check must stay first because minBy throws on an empty list. Two polygons that
        // exclude each other both get dropped, which also yields empty.
        return when {
            matchingPolygons.isEmpty() -> emptyList()
            cityServiceArea.isUseMultipleOriginPolygons -> matchingPolygons
            else -> listOf(matchingPolygons.minBy { geometry.areaOf(it) })
        }
    }
}
