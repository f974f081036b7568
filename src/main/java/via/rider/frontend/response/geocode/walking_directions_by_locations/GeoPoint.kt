/*
 * A latitude and longitude pair; each is 0.0 when the JSON lacks it.
 */
package via.rider.frontend.response.geocode.walking_directions_by_locations

import com.fasterxml.jackson.annotation.JsonProperty

data class GeoPoint(
    @JsonProperty("lat") val lat: Double = 0.0,
    @JsonProperty("lng") val lng: Double = 0.0,
)
