package via.rider.statemachine.analytics

import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideSupplier

/**
 * Ride values as analytics reports them.
 */
object RideAnalytics {

    /**
     * The proposal's ride category, else the supplier (the container's first, then the
     * proposal's) in lower case.
     */
    @JvmStatic
    fun getAnalyticsRideType(proposal: RideProposal, rideSupplier: RideSupplier?): String? =
        proposal.rideCategoryLabel ?: (rideSupplier ?: proposal.rideSupplier)?.name?.lowercase()
}
