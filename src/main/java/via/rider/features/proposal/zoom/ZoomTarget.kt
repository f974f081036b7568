/*
 * Names what a proposal map zoom should frame: origin with destination, origin with pickup, or
 * nothing.
 */
package via.rider.features.proposal.zoom

import via.rider.frontend.entity.location.ViaLatLng

sealed interface ZoomTarget {
    data class ZoomOnOriginAndDestination(
        val origin: ViaLatLng,
        val destination: ViaLatLng,
    ) : ZoomTarget

    data class ZoomOnOriginAndPickup(
        val origin: ViaLatLng,
        val pickup: ViaLatLng,
    ) : ZoomTarget

    object ZoomNone : ZoomTarget
}
