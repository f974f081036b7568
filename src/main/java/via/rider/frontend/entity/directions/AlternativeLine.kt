/*
 * Pairs optional line and trip data for an alternative line, read by Jackson from the "line" and
 * "trip" keys.
 */
package via.rider.frontend.entity.directions

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@StabilityInferred(parameters = 1)
data class AlternativeLine(
    @JsonProperty("line") val lineInfo: LineInfo?,
    @JsonProperty("trip") val trip: TripInfo?
) : Serializable
