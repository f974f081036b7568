/*
 * Holds one vehicle's live state, ETA text, update time, position, line colour and optional pickup
 * polyline.
 */
package via.rider.model.multileg

import via.rider.frontend.entity.location.ViaLatLng

data class EtaMarkerData(
    val vehicleLiveDataState: VehicleLiveDataState,
    val latestEta: String,
    val lastUpdated: String,
    val vehicleLocation: ViaLatLng,
    val lineColor: Int,
    val polylineToPickup: List<ViaLatLng>?,
)
