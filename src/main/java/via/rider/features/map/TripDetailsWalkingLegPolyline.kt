/*
 * Map path for one walking leg whose points are the list it was built with; it is not a data
 * class, so instances compare by identity.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

class TripDetailsWalkingLegPolyline(
    override val id: String,
    private val latLngList: List<ViaLatLng>
): MapPath {
    companion object TripDetailsWalkingLegPolylineIds{
        fun walkingPolylineIdForLeg(legIndex: Int) = "TripDetailsWalkingLegPolyline_$legIndex"
    }

    override val points: List<ViaLatLng>
        get() = latLngList
}
