/*
 * Data for a drop-off marker holding only an id and position.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

data class InvisibleDropoffMarker(
    override val id: String,
    override val latLng: ViaLatLng,
) : MapMarker {

    companion object {
        /**
         * A fixed id, the same for every call.
         */
        fun markerId(): String = "InvisibleDropoffMarker"
    }
}
