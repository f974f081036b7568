/*
 * Value holder where riderId and subService are required and the rest default to null.
 */
package via.rider.analytics.logs.trip.prescheduling

data class PreschedulerAnalyticsContext(
    val riderId: String?,
    val subService: String?,
    val origin: String? = null,
    val rideId: String? = null,
    val rideType: String? = null,
)
