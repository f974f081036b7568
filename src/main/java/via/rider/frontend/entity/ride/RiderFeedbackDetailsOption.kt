/*
 * One selectable feedback choice: a numeric id and its display text, both nullable.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class RiderFeedbackDetailsOption(
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("text") val text: String? = null
) : Serializable
