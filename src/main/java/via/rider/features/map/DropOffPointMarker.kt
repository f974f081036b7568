/*
 * Data for a map drop-off marker with its own color.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

data class DropOffPointMarker(
    override val id: String,
    override val latLng: ViaLatLng,
    val color: Int,
) : MapMarker {

    companion object {
        /**
         * Leg 2 gives "DropOffPointMarker_2", so each leg index maps to one id.
         */
        fun markerIdFor(legIndex: Int): String {
            return "DropOffPointMarker_$legIndex"
        }
    }
}
