/*
 * Map path for one public-transport leg, drawn in one color, whose points are the list it was
 * built with.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

data class TripDetailsPublicTransportPolyline(
    override val id: String,
    private val latLngList: List<ViaLatLng>,
    val color: Int
): MapPath {
    companion object TripDetailsPolylineIds{
        /**
         * Ids use the prefix TripDetailsPolyline_.
         */
        fun polylineIdForLeg(legIndex: Int) = "TripDetailsPolyline_$legIndex"
    }

    override val points: List<ViaLatLng>
        get() = latLngList
}
