/*
 * Wraps a required ViaLatLng, read from the JSON key latlng.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.ViaLatLng

data class StopLocation(@JsonProperty("latlng") val latLng: ViaLatLng) {

}
