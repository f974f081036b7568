/*
 * Serializable walking data: duration in minutes, a Double distance and its unit as a separate
 * string, all nullable.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class WalkingParameters(
    @JsonProperty("duration_min") val durationMin: Int?,
    @JsonProperty("distance") val distance: Double?,
    @JsonProperty("distance_unit") val distanceUnit: String?
): Serializable
