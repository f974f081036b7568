/*
 * Map marker for one public-transport leg, with optional leg type, line color and ETA bubble text.
 */
package via.rider.features.map

import via.rider.activities.multileg.MultiLegType
import via.rider.frontend.entity.location.ViaLatLng

data class PublicTransportMarker(
    override val id: String,
    override val latLng: ViaLatLng,
    val legType: MultiLegType?,
    val lineColor: Int?,
    val etaBubbleText: String?
): MapMarker {
    companion object PublicTransportMarkerIds{
        /**
         * Leg index 2 gives PublicTransportMarker_2.
         */
        fun markerIdForLeg(legIndex: Int) = "PublicTransportMarker_$legIndex"
    }
}
