/*
 * Nullable coordinate pair from JSON; the property lng reads and writes the key lon, not lng.
 */
package via.rider.frontend.entity.pois

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class PoiRelatedObjectsGeoCircleCenter @JsonCreator constructor(@param:JsonProperty("lat") @get:JsonProperty("lat") val lat: Double?, @param:JsonProperty("lon") @get:JsonProperty("lon") val lng: Double?) {
}
