/*
 * Maps a JSON route object through Jackson, which binds each snake_case key to the constructor
 * parameter named in its JsonProperty annotation.
 */
package via.rider.features.fixed_route_realtime.data.model

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every field is nullable, so a key missing from the payload leaves that property null.
 */
@StabilityInferred(parameters = 1)
data class FixedRouteTripRoute @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
    @param:JsonProperty("route_id") val routeId: String?,
    @param:JsonProperty("short_name") val shortName: String?,
    @param:JsonProperty("long_name") val longName: String?,
    @param:JsonProperty("route_type") val routeType: Int?,
    @param:JsonProperty("color") val color: String?,
    @param:JsonProperty("text_color") val textColor: String?
)
