/*
 * Data for the map marker placed at a final destination.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

data class FinalDestinationMarker(
    override val id: String,
    override val latLng: ViaLatLng,
) : MapMarker {

    companion object {
        /**
         * The id embeds the point's string form, so points that print alike share one id.
         */
        fun markerIdFor(latLng: ViaLatLng): String {
            return "FinalDestinationMarker_$latLng"
        }
    }
}
