/*
 * Name and title of a point-of-interest object type, both optional.
 */
package via.rider.frontend.entity.pois.enums

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class POIObjectType(
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("title") val title: String? = null
) : Serializable
