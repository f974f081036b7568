/*
 * Data for a live fixed-route vehicle marker: position, line color, ETA and update texts, and
 * staleness flags.
 */
package via.rider.features.map

import via.rider.activities.multileg.MultiLegType
import via.rider.frontend.entity.location.ViaLatLng

data class LiveFixedRouteVehicleMarker(
    override val id: String,
    override val latLng: ViaLatLng,
    val lineColor: Int,
    val multiLegType: MultiLegType,
    val etaText: String,
    val lastUpdatedText: String,
    val isRealTime: Boolean,
    val isPrimary: Boolean,
    val isVehicleLocationStale: Boolean,
    val staleMinutes: Int,
) : MapMarker {
    companion object {
        /**
         * Uses a different prefix from the trip's path id, so a trip's vehicle and path ids
         * differ.
         */
        fun vehicleIdFor(tripId: String): String = "LiveFRVehicle_$tripId"
    }
}
