package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** When a ride took place: a server text, or else a timestamp (seconds) to format. */
data class RideOccurrenceDescription(
    @JsonProperty("text") val text: String? = null,
    @JsonProperty("timestamp") val timestamp: Double = 0.0,
) : Serializable
