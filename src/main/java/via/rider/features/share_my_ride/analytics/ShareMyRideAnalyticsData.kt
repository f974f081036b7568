/*
 * Holds a client timestamp string plus an optional trip id, ride type, pickup timestamp and two
 * leg indexes as one value.
 */
package via.rider.features.share_my_ride.analytics

import via.rider.features.trip_details.model.TripDetailsRideType

data class ShareMyRideAnalyticsData(
    val clientTs: String,
    val tripId: String?,
    val rideType: TripDetailsRideType?,
    val pickupTs: Long?,
    val tripLeg: Int?,
    val viaTripLeg: Int?,
)
