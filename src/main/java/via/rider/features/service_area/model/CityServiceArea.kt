package via.rider.features.service_area.model

import via.rider.features.polygons.GeoPolygon

/**
 * Represents a city's service area, containing a list of polygons
 * and a flag indicating whether multiple origin polygons are used.
 */
data class CityServiceArea(
    /**
     * Contains the city's polygons.
     */
    val cityPolygons: List<GeoPolygon>,

    /**
     * Indicates whether multiple origin polygons are used.
     */
    var isUseMultipleOriginPolygons: Boolean
)
