/*
 * Open base for a location shown to the user, with a nullable point and texts. getLatLng returns
 * the same point as latlng.
 */
package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

open class UserVisibleLocation(
    @JsonProperty("latlng") val latlng: ViaLatLng? = null,
    @JsonProperty("short_description") val shortDescription: String? = null,
    @JsonProperty("geocoded_address") val geocodedAddress: String? = null
) : Serializable {
    fun getLatLng(): ViaLatLng? = latlng
}
