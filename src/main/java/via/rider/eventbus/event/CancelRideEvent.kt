package via.rider.eventbus.event

import via.rider.analytics.logs.cancellation.CancelRideAnalyticsData
import via.rider.analytics.logs.cancellation.CancellationLog
import via.rider.frontend.response.GetCancellationDetailsResponse

/**
 * Asks the host screen to cancel a ride. Without a ride id the current ride is cancelled.
 */
data class CancelRideEvent @JvmOverloads constructor(
    val cancellationDetails: GetCancellationDetailsResponse? = null,
    val reason: CancellationLog,
    val cancelRideAnalyticsData: CancelRideAnalyticsData? = null,
    val rideId: Long? = null
)
