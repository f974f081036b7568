package via.rider.features.heartbeat

import via.rider.frontend.entity.ride.RideStatus

object RideStatusChecker {
    /** Whether [rideStatus] is one of the statuses of a ride leg under way. */
    @JvmStatic
    fun isOnLeg(rideStatus: RideStatus?, vararg legStatuses: RideStatus): Boolean = rideStatus != null && rideStatus in legStatuses
}
