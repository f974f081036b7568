/*
 * Serializable price entry of label, price text and description; @JsonCreator marks the
 * constructor Jackson builds it with, and each field defaults to null.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class TripPrice @JsonCreator constructor(
    @JsonProperty(value = "label")
    val label: String? = null,
    @JsonProperty(value = "price")
    val price: String? = null,
    @JsonProperty(value = "description")
    val description: String? = null
): Serializable
