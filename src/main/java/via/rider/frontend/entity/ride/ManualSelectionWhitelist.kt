/*
 * Models one whitelisted entry with an id, name, description and coordinate; all default to null,
 * and data class equality and copy use all four.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.ViaLatLng

data class ManualSelectionWhitelist(
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("description") val description: String? = null,
    @JsonProperty("latlng") val latlng: ViaLatLng? = null
) : Serializable
