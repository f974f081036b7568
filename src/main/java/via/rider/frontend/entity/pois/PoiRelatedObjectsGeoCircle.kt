/*
 * Holds a circle as a nullable center and a nullable whole-number radius, read from and written to
 * JSON keys.
 */
package via.rider.frontend.entity.pois

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class PoiRelatedObjectsGeoCircle @JsonCreator constructor(
    @JsonProperty("center") @get:JsonProperty("center") val center: PoiRelatedObjectsGeoCircleCenter?,
    @JsonProperty("radius") @get:JsonProperty("radius") val radius: Int?
)
