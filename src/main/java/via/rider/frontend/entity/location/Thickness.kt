/*
 * Line thickness read from the google_maps_android key; null when absent.
 */
package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonProperty

data class Thickness(
    @JsonProperty("google_maps_android")
    val googleMaps: Int?,
)
