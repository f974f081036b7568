package via.rider.features.wait_for_ride.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.trip_details.model.TripRouteUIModel
import via.sdk.consentmanager.ConsentType

/**
 * The wait-for-ride impression of a ride, sent once per ride id.
 */
data class WaitForRideAnalyticsEvent(
    val isAVAutonomous: Boolean,
    val isPTDelayed: Boolean,
    val rideId: Long,
    val proposalUUID: String?,
    val isShortConnection: String,
    val isPTStartLate: Boolean,
    val isModifyStopClicked: Boolean,
    val bookingRequestCount: Int,
    val intermodalRouteLegs: Int?,
    val ptLegs: Int?,
    val rideProposalLegsIndex: Int?,
    val rideProposalIntermodalPos: Int?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name: String
        get() = "wait_for_ride"

    init {
        parameters["is_av_autonomous"] = isAVAutonomous.toString()
        parameters["is_pt_delayed"] = isPTDelayed.toString()
        parameters["ride_id"] = rideId.toString()
        proposalUUID?.let { parameters["proposal_uuid"] = it }
        parameters["is_short_connection"] = isShortConnection
        parameters["is_pt_start_late"] = isPTStartLate.toString()
        parameters["is_modify_stop_clicked"] = isModifyStopClicked.toString()
        parameters["booking_request_count"] = bookingRequestCount.toString()
        intermodalRouteLegs?.let { parameters["intermodal_route_legs"] = it.toString() }
        ptLegs?.let { parameters["pt_legs"] = it.toString() }
        rideProposalLegsIndex?.let { parameters["ride_proposal_legs_index"] = it.toString() }
        rideProposalIntermodalPos?.let { parameters["ride_proposal_intermodal_pos"] = it.toString() }
    }
}

/**
 * Event-bus event carrying the route of a ride waiting for pickup, for the wait-for-ride analytics.
 */
open class WaitForRideLegsAnalyticsEvent(val legs: TripRouteUIModel?)

/**
 * Posted by the trip details when the ride is accepted; subscribers of
 * [WaitForRideLegsAnalyticsEvent] receive it too.
 */
class WaitForRideTripDetailsEvent(tripRoute: TripRouteUIModel) : WaitForRideLegsAnalyticsEvent(tripRoute)
