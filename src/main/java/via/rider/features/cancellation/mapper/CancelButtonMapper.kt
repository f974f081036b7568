package via.rider.features.cancellation.mapper

import javax.inject.Inject

import via.rider.features.cancellation.model.CancellationOption

/** Picks the cancel button: one ride or the whole series, with the fee when there is one. */
class CancelButtonMapper @Inject constructor() {
    fun toOption(cancellationFee: String?, shouldCancelAllRides: Boolean): CancellationOption {
        val fee = cancellationFee?.takeIf { it.isNotBlank() }
        return when {
            shouldCancelAllRides && fee != null -> CancellationOption.CancelRideSeriesWithFee(fee)
            shouldCancelAllRides -> CancellationOption.CancelRideSeries
            fee != null -> CancellationOption.CancelRideWithFee(fee)
            else -> CancellationOption.CancelRide
        }
    }
}
