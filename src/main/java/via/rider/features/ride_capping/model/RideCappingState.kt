package via.rider.features.ride_capping.model

import via.rider.frontend.entity.rider.RiderConstraint

/** What the ride cap banner shows; [RideCappingNoBanner] when nothing. */
abstract class RideCappingState {
    open val subserviceName: String?
        get() = null
}

object RideCappingNoBanner : RideCappingState()

/** How full the rider's ride quota is: EMPTY when no rides are left. */
enum class RideCappingIndicatorCircleState { EMPTY, GOOD, WARNING, ERROR }

object RideCappingIndicatorStateMapper {
    /** A service without a constraint has nothing to indicate. */
    fun fromConstraint(constraint: RiderConstraint?): RideCappingIndicatorCircleState =
        constraint?.let { with(RideCappingBannerState) { it.stateFor() } } ?: RideCappingIndicatorCircleState.EMPTY
}
