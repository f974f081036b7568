package via.rider.analytics.logs.trip.publictransport

import via.rider.features.trip_details.model.TripDetailsRideType

/**
 * The rider opened the details of a planned trip from the list of next rides.
 */
class PublicTransportShowRideDetailsTapAnalyticsEvent(
    proposalId: String?,
    showIntermodalFullRoute: Boolean,
    rideType: TripDetailsRideType?,
) : PublicTransportBaseAnalyticsEvent() {
    override val name = "public_transport_show_ride_details_tap"

    init {
        parameters["proposal_uuid"] = stringOrNull(proposalId)
        parameters["show_full_route"] = showIntermodalFullRoute.toString()
        parameters["ride_type"] = stringOrNull(rideType?.let { it::class.simpleName })
    }
}
