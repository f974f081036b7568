package via.rider.frontend.entity.pois

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Primary and secondary colors of a POI.
 */
data class PoiColorData @JsonCreator constructor(
    @JsonProperty("primary_color")
    @get:JsonProperty("primary_color")
    val primaryColor: String?,

    @JsonProperty("secondary_color")
    @get:JsonProperty("secondary_color")
    val secondaryColor: String?
)
