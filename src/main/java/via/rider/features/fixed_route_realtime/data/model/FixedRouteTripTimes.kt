/*
 * Reads start_ts and end_ts from JSON into nullable Longs through a Jackson property-based
 * constructor, so either one is null when its key is absent.
 */
package via.rider.features.fixed_route_realtime.data.model

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@StabilityInferred(parameters = 1)
data class FixedRouteTripTimes @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
    @param:JsonProperty("start_ts") val startTs: Long?,
    @param:JsonProperty("end_ts") val endTs: Long?
)
