/*
 * Derives everything a ride-capping banner shows from one RiderConstraint: the remaining count, a
 * colour state, whether the indicator shows, the title resource and the renew text. Every value is
 * computed once at construction, so a new state object is needed whenever the constraint changes.
 * The companion's stateFor extension sets the thresholds that the visibility and title fields
 * branch on.
 */
package via.rider.features.ride_capping.model

import hinwech.neumunster.R
import via.rider.frontend.entity.rider.RiderConstraint
import kotlin.math.ceil

data class RideCappingBannerState(
    val riderConstraint: RiderConstraint,
    val subServiceId: String,
) : RideCappingState() {
    /**
     * Remaining rides.
     */
    val remainingRides: Int = riderConstraint.remainingRides

    /**
     * Provides the banner-specific visual indicator state.
     */
    val indicatorState: RideCappingIndicatorCircleState = riderConstraint.stateFor()

    /**
     * Gets whether the rider indicator should be visible.
     */
    val indicatorVisible: Boolean = indicatorState != RideCappingIndicatorCircleState.EMPTY

    /**
     * Provides the banner title string resource based on the current state.
     */
    val titleResId: Int = when (indicatorState) {
        RideCappingIndicatorCircleState.GOOD,
        RideCappingIndicatorCircleState.WARNING,
        RideCappingIndicatorCircleState.ERROR,
            -> {
            R.string.rideCapRemainingRidesTitle
        }

        // Zero or fewer rides left selects the no-rides title, and the indicator is hidden for
        // that state. Every other state shares the remaining-rides title.
        RideCappingIndicatorCircleState.EMPTY -> R.string.rideCapBannerNoRidesTitle
    }

    /**
     * Provides the banner renew-label string resource.
     */
    val renewLabelResId: Int = R.string.rideCapRenewLabel

    /**
     * Provides the renew label text for the banner, or an empty string.
     */
    val renewLabel: String = riderConstraint.formatRenewLabel() ?: ""

    /**
     * The rider may close the banner; it comes back when the quota state changes.
     */
    val isDismissible: Boolean = true

    override fun toString(): String =
        "RideCappingBannerStateVisible(riderConstraint=$riderConstraint, subServiceId=$subServiceId)"

    companion object {
        /**
         * Provides the banner indicator state for the given constraint.
         */
        fun RiderConstraint.stateFor(): RideCappingIndicatorCircleState {
            val remainingRides: Int = this.remainingRides

            return when {
                remainingRides <= 0 -> RideCappingIndicatorCircleState.EMPTY
                remainingRides <= 2 -> RideCappingIndicatorCircleState.ERROR
                else -> {
                    // With a limit of 30, ceil(6.0) is 6, so 3 to 6 rides left gives WARNING and 7
                    // or more gives GOOD. With a limit of 20 or less, or a null limit, WARNING is
                    // never reached, and the state goes straight from ERROR to GOOD.
                    val isLowRides =
                        (this.limit ?: 0) > 20 &&
                                remainingRides <= ceil((this.limit ?: 0) * 0.2)

                    if (isLowRides) {
                        RideCappingIndicatorCircleState.WARNING
                    } else {
                        RideCappingIndicatorCircleState.GOOD
                    }
                }
            }
        }
    }
}
