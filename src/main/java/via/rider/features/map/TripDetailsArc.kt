/*
 * Route segment drawn as an arc between two points for one trip leg, with an optional color.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

data class TripDetailsArc(
    override val id: String,
    override val start: ViaLatLng,
    override val end: ViaLatLng,
    val color: Int?
): RouteSegment {
    companion object TripDetailsArcIds{
        fun arcIdForLeg(legIndex: Int) = "TripDetailsArc_$legIndex"
    }
}
