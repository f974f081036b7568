package via.rider.frontend.entity.pois

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Geographical coordinates of a POI.
 */
data class PoiGeoPosition @JsonCreator constructor(
    @JsonProperty("lat")
    @get:JsonProperty("lat")
    val lat: Double?,

    @JsonProperty("lon")
    @get:JsonProperty("lon")
    val lon: Double?,
)
