/*
 * Optional leg extras from JSON: trackable and booking_type. Each defaults to null, so a missing
 * key leaves that property null.
 */
package via.rider.frontend.entity.directions

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@StabilityInferred(parameters = 1)
data class LegAdditionalProperties(
    @JsonProperty("trackable") val trackable: Boolean? = null,
    @JsonProperty("booking_type") val bookingType: String? = null
) : Serializable
