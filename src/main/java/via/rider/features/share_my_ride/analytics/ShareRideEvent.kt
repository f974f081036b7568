/*
 * Builds the analytics event sent when a rider shares a ride. The event is gated on analytics
 * consent, and each field is turned into a string parameter under a snake_case key.
 */
package via.rider.features.share_my_ride.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.trip_details.model.TripDetailsRideType
import via.sdk.consentmanager.ConsentType

/**
 * The rider shared a ride: which ride, what kind of trip, when it starts and which leg was shared.
 */
data class ShareRideEvent(
    val rideId: Long?,
    val eventType: Int,
    val clientTs: String,
    val tripId: String?,
    val rideType: TripDetailsRideType?,
    val rideStartTs: Long?,
    val tripLeg: Int?,
    val viaTripLeg: Int?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name: String
        get() = "share_ride"

    init {
        // A missing ride id is still sent, as the text N/A. The other optional fields below are
        // left out entirely when null.
        parameters["ride_id"] = rideId?.toString() ?: "N/A"
        parameters["event_type"] = eventType.toString()
        parameters["client_ts"] = clientTs
        tripId?.let { parameters["trip_id"] = it }
        rideType?.let { parameters["ride_type"] = it.toString() }
        rideStartTs?.let { parameters["ride_start_ts"] = it.toString() }
        tripLeg?.let { parameters["trip_leg"] = it.toString() }
        viaTripLeg?.let { parameters["via_trip_leg"] = it.toString() }
    }
}
