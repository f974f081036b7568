/*
 * Describes one walking route: integer total distance and total duration, plus the ordered
 * GeoPoint list of its polyline.
 */
package via.rider.frontend.response.geocode.walking_directions_by_locations

import com.fasterxml.jackson.annotation.JsonProperty

data class WalkingRoute(
    @JsonProperty(value = "total_distance") val totalDistance: Int,
    @JsonProperty(value = "total_duration") val totalDuration: Int,
    @JsonProperty(value = "geo_polyline") val geoPolyline: List<GeoPoint>
)
