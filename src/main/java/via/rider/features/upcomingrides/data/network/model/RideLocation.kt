/*
 * Jackson model of a ride stop's location. Its address, then its description, is tried when a
 * title address is chosen.
 */
package via.rider.features.upcomingrides.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.ViaLatLng

data class RideLocation @JsonCreator constructor(
    @JsonProperty("address") val address: String?,
    @JsonProperty("description") val description: String?,
    @JsonProperty("lat_lng") val latLng: ViaLatLng?,
)
