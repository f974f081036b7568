/*
 * Groups feedback choices under a title; the options list may be null as well as empty.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class RiderFeedbackDetailsOptions(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("options") val options: List<RiderFeedbackDetailsOption>? = null
) : Serializable
