package via.rider.features.cancellation

import via.rider.frontend.entity.ride.RideStatus

object CancellationConstants {
    /** Statuses that cancel an open cancel-ride dialog: the ride can no longer be cancelled. */
    @JvmField
    val CANCELLABLE_STATUSES: Set<RideStatus> = setOf(RideStatus.NO_AVAILABLE_DRIVER, RideStatus.BOARDED, RideStatus.FINISHED)
}
