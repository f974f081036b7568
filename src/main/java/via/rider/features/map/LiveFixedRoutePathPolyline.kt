/*
 * Data for a polyline along a live fixed-route trip, with color and alpha.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

data class LiveFixedRoutePathPolyline(
    override val id: String,
    override val points: List<ViaLatLng>,
    val color: Int,
    val alpha: Float,
) : MapPath {
    companion object {
        /**
         * Trip "abc" gives "LiveFRPath_abc".
         */
        fun pathIdFor(tripId: String): String = "LiveFRPath_$tripId"
    }
}
