package via.rider.features.polygons

import java.io.Serializable

/**
 * A point of a service-area polygon in degrees; JTS reads it as x = longitude, y = latitude.
 */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double
) : Serializable
