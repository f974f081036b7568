/*
 * Station a leg refers to, built by Jackson from station_id, station_name and latlng.
 */
package via.rider.frontend.entity.directions

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.ViaLatLng

@StabilityInferred(parameters = 0)
data class LegStation(
    @param:JsonProperty("station_id") val stationId: String? = null,
    @param:JsonProperty("station_name") val stationName: String? = null,
    @param:JsonProperty("latlng") val latlng: ViaLatLng? = null
) : Serializable
