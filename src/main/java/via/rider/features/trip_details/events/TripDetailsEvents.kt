package via.rider.features.trip_details.events

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.sdk.consentmanager.ConsentType

/**
 * The rider ended the ride from the ride details drawer.
 */
class EndRideClickedAnalyticsEvent(rideId: Long?, tripId: String?) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name: String
        get() = "end_ride_click"

    init {
        parameters["ride_id"] = rideId?.toString() ?: "N/A"
        parameters["trip_id"] = tripId ?: "N/A"
    }
}

/**
 * Posted on the event bus once the route's markers are on the map, with every point the camera
 * should include.
 */
data class RoutePointsEvent(val points: List<ViaLatLng>)

/**
 * The in-ride impression of a booked trip: booking count and timing, and where the service's leg sits
 * among the route's legs.
 */
data class TripBookingEvent(
    val heartbeatInfoRepository: HeartbeatInfoRepository,
    val bookingRequestCountForSession: Int,
    val proposedPickupTimestampForProposal: Double?,
    val arrivalTimeDifferenceInMinutes: Long?,
    val intermodalLegCount: Int,
    val walkTransitLegCount: Int,
    val walkTransitLegIndex: Int,
    val intermodalIndex: Int,
    val proposalUUID: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name: String
        get() = "trip_booking"

    init {
        heartbeatInfoRepository.getHeartbeatInfo().rideId?.let { parameters["ride_id"] = it.toString() }
        parameters["booking_request_count"] = bookingRequestCountForSession.toString()
        proposedPickupTimestampForProposal?.let { parameters["proposed_pickup_ts"] = it.toLong().toString() }
        arrivalTimeDifferenceInMinutes?.let { parameters["arrival_time_difference"] = it.toString() }
        parameters["intermodal_legs"] = intermodalLegCount.toString()
        parameters["pt_legs"] = walkTransitLegCount.toString()
        parameters["ride_proposal_legs_index"] = walkTransitLegIndex.toString()
        parameters["ride_proposal_intermodal_pos"] = intermodalIndex.toString()
        proposalUUID?.let { parameters["proposal_uuid"] = it }
    }
}
