/*
 * Pairs a task type string with the id of the stop point it concerns.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class RideTask(
    @JsonProperty("type") val type: String? = null,
    @JsonProperty("stop_point_id") val stopPointId: Int? = null
) : Serializable
