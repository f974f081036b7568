/*
 * Bundles the view models, ride id, ride status and callbacks that a trip-details options flow
 * needs, as a closed set of three variants: share with cancel, share only, and cancel only. The
 * companion functions build the share-and-cancel and cancel variants and return them typed as the
 * sealed base, so callers branch on the variant with an exhaustive when.
 */
package via.rider.features.trip_details.ui.options

import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.analytics.logs.cancellation.CancellationLog
import via.rider.features.share_my_ride.viewmodel.ShareMyRideViewModel
import via.rider.frontend.entity.ride.RideStatus

/**
 * The sealed modifier keeps every subclass in this file, and the protected constructor means only
 * those subclasses can create instances.
 */
sealed class OptionsSettings protected constructor() {
    data class ShareCancelOptionsSettings(
        val shareMyRideViewModel: ShareMyRideViewModel,
        val tripDetailsViewModel: TripDetailsViewModel,
        val isNextRidesFlow: Boolean,
        val onCancelConfirmed: (() -> Unit)?,
        val rideId: Long?,
        val rideStatus: RideStatus?
    ) : OptionsSettings()

    /**
     * Written by hand rather than as a data class. Its properties can be assigned only inside this
     * class, and its constructor is protected.
     */
    class ShareOptionsSettings protected constructor() : OptionsSettings() {
        lateinit var shareMyRideViewModel: ShareMyRideViewModel
            private set
        lateinit var tripDetailsViewModel: TripDetailsViewModel
            private set
        var rideId: Long? = null
            private set
        private var rideStatus: RideStatus? = null

        /**
         * Compares all four properties by value, including the private rideStatus. Both lateinit
         * view models must be set first, because reading an unset lateinit property throws.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShareOptionsSettings) return false
            if (shareMyRideViewModel != other.shareMyRideViewModel) return false
            if (tripDetailsViewModel != other.tripDetailsViewModel) return false
            if (rideId != other.rideId) return false
            return rideStatus == other.rideStatus
        }

        /**
         * Combines the same four properties that equals compares, using a multiplier of 31 and 0
         * for a null. Objects that are equal therefore get equal hashes.
         */
        override fun hashCode(): Int {
            var result = shareMyRideViewModel.hashCode()
            result = 31 * result + tripDetailsViewModel.hashCode()
            result = 31 * result + (rideId?.hashCode() ?: 0)
            result = 31 * result + (rideStatus?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "ShareOptionsSettings(shareMyRideViewModel=$shareMyRideViewModel, tripDetailsViewModel=$tripDetailsViewModel, rideId=$rideId, rideStatus=$rideStatus)"
    }

    data class CancelOptionsSettings(
        val cancellationSource: CancellationLog,
        val viewModel: TripDetailsViewModel,
        val onCancelConfirmed: (() -> Unit)?,
        val rideId: Long?,
        val rideStatus: RideStatus?
    ) : OptionsSettings()

    companion object {
        /**
         * The declared return type is the sealed base, so callers see an OptionsSettings and not
         * the concrete variant.
         */
        fun ShareAndCancel(
            shareMyRideViewModel: ShareMyRideViewModel,
            tripDetailsViewModel: TripDetailsViewModel,
            isNextRidesFlow: Boolean,
            onCancelConfirmed: (() -> Unit)?,
            rideId: Long?,
            rideStatus: RideStatus?
        ): OptionsSettings = ShareCancelOptionsSettings(shareMyRideViewModel, tripDetailsViewModel, isNextRidesFlow, onCancelConfirmed, rideId, rideStatus)

        fun Cancel(
            cancellationSource: CancellationLog,
            viewModel: TripDetailsViewModel,
            onCancelConfirmed: (() -> Unit)?,
            rideId: Long?,
            rideStatus: RideStatus?
        ): OptionsSettings = CancelOptionsSettings(cancellationSource, viewModel, onCancelConfirmed, rideId, rideStatus)
    }
}
