/*
 * Map marker for the van pickup point of one trip leg, holding an optional ETA text and timestamp
 * privately.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

data class TripDetailsVanPickupMarker(
    override val id: String,
    override val latLng: ViaLatLng,
    private val pickupEta: String?,
    private val pickupTimestamp: Long?
): MapMarker {
    companion object TripDetailsVanPickupMarkerIds{
        fun pickupMarkerIdForLeg(legIndex: Int) = "TripDetailsVanPickupMarker_$legIndex"
    }
}
