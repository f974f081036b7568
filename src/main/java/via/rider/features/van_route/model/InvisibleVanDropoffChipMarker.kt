/*
 * Map marker data for a van drop-off chip: id, position and ETA text.
 */
package via.rider.features.van_route.model

import via.rider.features.map.MapMarker
import via.rider.frontend.entity.location.ViaLatLng

data class InvisibleVanDropoffChipMarker(
    override val id: String,
    override val latLng: ViaLatLng,
    val etaText: String
) : MapMarker {
    companion object {
        /**
         * Returns a name without the Invisible prefix, unlike the class name.
         */
        fun getTypeName() = "VanDropoffChipMarker"
    }
}
