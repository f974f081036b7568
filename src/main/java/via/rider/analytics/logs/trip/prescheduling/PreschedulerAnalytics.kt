package via.rider.analytics.logs.trip.prescheduling

import via.analytics.tracker.event.BaseAnalyticsEvent

/**
 * Adds the prescheduler context to this event's parameters. Missing values are left out, or sent
 * as "null" when [sendValueAttributeForEvents].
 */
fun BaseAnalyticsEvent.track(context: PreschedulerAnalyticsContext, sendValueAttributeForEvents: Boolean = false) {
    mapOf(
        "rider_id" to context.riderId,
        "sub_service" to context.subService,
        "origin" to context.origin,
        "ride_id" to context.rideId,
        "ride_type" to context.rideType,
    ).forEach { (key, value) ->
        if (value != null) parameters[key] = value else if (sendValueAttributeForEvents) parameters[key] = "null"
    }
}

/**
 * Who is booking, in which sub-service, from which flow.
 */
data class BookingAnalyticsInfo(
    val riderId: String?,
    val subService: String?,
    val origin: String?,
) {
    fun toContext() = PreschedulerAnalyticsContext(riderId, subService, origin)
}
