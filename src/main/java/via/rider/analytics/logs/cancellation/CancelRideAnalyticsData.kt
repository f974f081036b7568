/*
 * Holds optional cancellation context for analytics; with all defaults it records only a
 * CANCEL_RIDE action.
 */
package via.rider.analytics.logs.cancellation

import via.rider.features.trip_details.model.TripDetailsRideType

data class CancelRideAnalyticsData(
    val rideType: TripDetailsRideType? = null,
    val proposalUuid: String? = null,
    val pickupTs: Long? = null,
    val cancelAction: CancelAction = CancelAction.CANCEL_RIDE
)
