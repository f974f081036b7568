package via.rider.activities.multileg

import via.rider.frontend.entity.location.ViaLatLng

data class Polyline(var points: List<ViaLatLng>) {
    /**
     * This labels the points "polyline" rather than "points".
     */
    override fun toString(): String = "Polyline(polyline=$points)"
}
