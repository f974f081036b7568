/*
 * Groups the optional fee, explanation, cancellation source, ride context and ride id into one
 * record.
 */
package via.rider.analytics.logs.cancellation

data class OnCancelRideConfirmationShown(
    val fee: String?,
    val explanation: String?,
    val cancellationSource: CancellationLog?,
    val cancelRideAnalyticsData: CancelRideAnalyticsData?,
    val rideId: Long?
)
