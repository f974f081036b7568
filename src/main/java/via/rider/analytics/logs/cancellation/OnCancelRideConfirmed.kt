/*
 * Pairs a required cancellation source with an optional ride id and ride context.
 */
package via.rider.analytics.logs.cancellation

data class OnCancelRideConfirmed(
    val source: CancellationLog,
    val rideId: Long?,
    val cancelRideAnalyticsData: CancelRideAnalyticsData?
)
