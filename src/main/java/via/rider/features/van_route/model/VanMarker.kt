/*
 * Map marker for the van holding only an id and position.
 */
package via.rider.features.van_route.model

import via.rider.features.map.MapMarker
import via.rider.frontend.entity.location.ViaLatLng

data class VanMarker(override val id: String, override val latLng: ViaLatLng) : MapMarker {
    companion object {
        fun getTypeName() = "VanMarker"
    }
}
