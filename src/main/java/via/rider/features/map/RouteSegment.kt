package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

/**
 * A map element spanning from a start point to an end point.
 */
interface RouteSegment : Identifiable {
    /**
     * Only the two endpoints are held here, with no intermediate points.
     */
    val start: ViaLatLng
    val end: ViaLatLng
}
