/*
 * A stop point from JSON: id, location, and lists of pickup and dropoff items handled there.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty

data class StopPoint(
    @JsonProperty("stop_point_id") val id: Int,
    @JsonProperty("stop_location") val stopLocation: StopLocation,
    @JsonProperty("pickups") val pickups: List<StopPointItem>,
    @JsonProperty("dropoffs") val dropoffs: List<StopPointItem>


) {

}
