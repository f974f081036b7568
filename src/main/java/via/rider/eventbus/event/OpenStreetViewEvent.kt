package via.rider.eventbus.event

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideSupplier

/**
 * Opens street view at the pickup of the accepted proposal.
 */
data class OpenStreetViewEvent(
    val pickupAddress: String?,
    val pickupCity: String?,
    val pickupLocation: ViaLatLng?,
    val pickupAreaName: String?,
    val etaDescription: String?,
    val rideSupplier: RideSupplier?,
    val passengerCount: Int,
    val rideCost: Double?,
    val rideId: Long?
)
