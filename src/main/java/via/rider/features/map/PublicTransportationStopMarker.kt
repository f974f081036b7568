/*
 * Map marker for one stop in a public-transport leg, with an edge-station flag and a color.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

data class PublicTransportationStopMarker(
    override val id: String,
    override val latLng: ViaLatLng,
    val isEdgeStation: Boolean,
    val color: Int
): MapMarker {
    companion object PublicTransportationStopMarkerIds{
        /**
         * Leg 1, stop 3 gives PublicTransportationStopMarker_1_3.
         */
        fun stopMarkerIdForLeg(legIndex: Int, stopIndex: Int) = "PublicTransportationStopMarker_${legIndex}_${stopIndex}"
    }
}
