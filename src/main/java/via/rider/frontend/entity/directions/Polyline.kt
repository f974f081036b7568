/*
 * Polyline points kept as one undecoded string, null if absent.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class Polyline(
    @JsonProperty("points") val points: String? = null
) : Serializable
