/*
 * Holds a stop's coordinates and description, decoded by Jackson from the JSON keys lat, lng and
 * description; each may be null.
 */
package via.rider.features.fixed_route_realtime.data.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class FixedRouteStopLocation @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
    @JsonProperty("lat") val lat: Double?,
    @JsonProperty("lng") val lng: Double?,
    @JsonProperty("description") val description: String?,
)
