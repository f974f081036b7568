/*
 * Carries what the late-rider flow needs: ride id, supplier, both endpoints, the proposal UUID and
 * the on-demand booking block flag.
 */
package via.rider.features.im_late.models

import via.rider.frontend.entity.location.EnteredLocation
import via.rider.frontend.entity.ride.RideSupplier

data class ImLateDataModel(
    val rideId: Long,
    val rideSupplier: RideSupplier?,
    val pickup: EnteredLocation,
    val destination: EnteredLocation,
    val proposalUuid: String?,
    val blockOnDemandBooking: Boolean?,
)
