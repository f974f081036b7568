package via.rider.activities.multileg

import via.rider.frontend.entity.location.ViaLatLng

data class Polyline2(var points: List<ViaLatLng>) {
    /**
     * This reports the class name as Polyline rather than Polyline2.
     */
    override fun toString(): String = "Polyline(polyline=$points)"
}
