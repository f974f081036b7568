/*
 * Describes a location the rider entered: point, place id, short and geocoded texts, and whether
 * it was selected manually, which is false unless sent.
 */
package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class EnteredLocation(
    @JsonProperty("latlng") val latLng: ViaLatLng? = null,
    @JsonProperty("place_id") val placeId: String? = null,
    @JsonProperty("short_description") val shortDescription: String? = null,
    @JsonProperty("geocoded_address") val geocodedAddress: String? = null,
    @JsonProperty("is_manually_selected") val isManuallySelected: Boolean = false
) : Serializable
