/*
 * Reads a vehicle position from JSON, and each of lat, lng and bearing may be null on its own, so
 * one coordinate can be present while the other is null.
 */
package via.rider.features.fixed_route_realtime.data.model

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@StabilityInferred(parameters = 1)
data class FixedRouteVehicleLocation @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
    @param:JsonProperty("lat") val lat: Double?,
    @param:JsonProperty("lng") val lng: Double?,
    @param:JsonProperty("bearing") val bearing: Float?
)
