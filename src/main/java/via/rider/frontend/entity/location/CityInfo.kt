/*
 * Holds a city's id, optional name and centre, which defaults to the 0,0 point when not given.
 */
package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class CityInfo(
    @JsonProperty("city_id") val cityId: Long,
    @JsonProperty("city_name") val cityName: String? = null,
    @JsonProperty("city_center") val cityCenter: ViaLatLng = ViaLatLng()
) : Serializable
