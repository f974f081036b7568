/*
 * A latitude and longitude pair; a missing coordinate reads as 0.0.
 */
package via.rider.frontend.response.geocode

import com.fasterxml.jackson.annotation.JsonProperty

data class PlaceLocation(
    @JsonProperty("lat") val lat: Double = 0.0,
    @JsonProperty("lng") val lng: Double = 0.0,
)
