/*
 * Extends UserVisibleLocation with a bearing and a snap flag; latlng, short description and
 * address go to the parent constructor and are not kept here. A missing bearing reads as 0 and
 * shouldSnap as false.
 */
package via.rider.frontend.entity.van

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.UserVisibleLocation
import via.rider.frontend.entity.location.ViaLatLng

class VanLocation(
    @JsonProperty("latlng") latlng: ViaLatLng? = null,
    @JsonProperty("short_description") shortDescription: String? = null,
    @JsonProperty("geocoded_address") geocodedAddress: String? = null,
    @JsonProperty("bearing") val bearing: Float = 0f,
    @JsonProperty("should_snap") val shouldSnap: Boolean = false
) : UserVisibleLocation(latlng, shortDescription, geocodedAddress)
