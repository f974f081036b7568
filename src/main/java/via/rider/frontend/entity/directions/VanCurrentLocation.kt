/*
 * Serializable, Jackson-mapped van position as a ViaLatLng plus the timestamp of its last update,
 * both nullable.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.ViaLatLng

data class VanCurrentLocation(
    @JsonProperty("van_location") val vanLocation: ViaLatLng?,
    @JsonProperty("last_update_ts") val lastUpdateTimestamp: Long?
): Serializable
