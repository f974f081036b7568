/*
 * Carries a travel reason as both display text and a type string, each optional.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class TravelReasonDetails(
    @JsonProperty("travel_reason_text") val travelReasonText: String? = null,
    @JsonProperty("travel_reason_type") val travelReasonType: String? = null
) : Serializable
