/*
 * Station wheelchair boarding status with optional description and url, read by Jackson and
 * Java-Serializable.
 */
package via.rider.frontend.entity.location.poi

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class WheelchairBoarding(
    @JsonProperty("status")
    val status: StationAccessibilityStatus?,
    @JsonProperty("description")
    val description: String?,
    @JsonProperty("url")
    val url: String?,
) : Serializable
