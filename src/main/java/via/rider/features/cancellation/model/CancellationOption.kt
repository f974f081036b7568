/*
 * Sealed set of four cancellation choices: one ride or a series, each with or without a fee
 * string.
 */
package via.rider.features.cancellation.model

sealed class CancellationOption {
    object CancelRide : CancellationOption()
    data class CancelRideWithFee(val fee: String) : CancellationOption()
    object CancelRideSeries : CancellationOption()
    data class CancelRideSeriesWithFee(val fee: String) : CancellationOption()
}
