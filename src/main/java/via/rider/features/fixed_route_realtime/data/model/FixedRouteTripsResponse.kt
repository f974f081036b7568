/*
 * Deserializes a trips payload, turning next_poll_ts into a nullable Long and trips into a list of
 * FixedRouteTrip.
 */
package via.rider.features.fixed_route_realtime.data.model

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Because trips is non-nullable, a payload whose trips value is null fails construction.
 */
@StabilityInferred(parameters = 0)
data class FixedRouteTripsResponse @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
    @param:JsonProperty("next_poll_ts") val nextPollTs: Long?,
    @param:JsonProperty("trips") val trips: List<FixedRouteTrip>
)
