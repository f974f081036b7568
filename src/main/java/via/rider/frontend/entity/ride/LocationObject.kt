/*
 * Pairs a coordinate with an address string; either may be null, and data class equality compares
 * both.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.ViaLatLng

data class LocationObject(
    @JsonProperty("latlng") val latlng: ViaLatLng? = null,
    @JsonProperty("address") val address: String? = null
) : Serializable
