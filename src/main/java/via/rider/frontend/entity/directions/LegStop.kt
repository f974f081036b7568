/*
 * Stop on a leg as parsed by Jackson; properties drop the station_ prefix, e.g. station_code
 * becomes code.
 */
package via.rider.frontend.entity.directions

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.ViaLatLng

@StabilityInferred(parameters = 0)
data class LegStop(
    @param:JsonProperty("station_name") val name: String?,
    @param:JsonProperty("station_code") val code: String?,
    @param:JsonProperty("station_id") val id: String?,
    @param:JsonProperty("location") val location: ViaLatLng?
) : Serializable
