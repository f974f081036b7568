/*
 * An analytics event for an action on one route leg. Each non-null property becomes a string
 * parameter under a snake_case key, and integer counts and positions are converted with toString.
 */
package via.rider.features.trip_details.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * An action on a leg of the route, with the route and leg context. Null values are left out.
 */
data class RouteLegActionAnalyticsEvent(
    val routeType: String?,
    val masterStatus: String?,
    val rideStatus: String?,
    val legsToDisplay: String?,
    val looId: String?,
    val numberOfTransitLegs: Int?,
    val numberOfIntermodalLegs: Int?,
    val transitLegPosition: Int?,
    val intermodalLegPosition: Int?,
    val transitLegName: String?,
    val proposalPosition: Int?,
    val viaProposalPosition: Int?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name: String
        get() = "trip_details_route_leg_action"

    /**
     * Every parameter is optional. A null property leaves its key out instead of sending an empty
     * value. For example, transitLegPosition = 2 adds transit_leg_position = "2", while null adds
     * nothing.
     */
    init {
        routeType?.let { parameters["route_type"] = it }
        masterStatus?.let { parameters["master_status"] = it }
        // rideStatus goes under ride_status, the same key that TripDetailsEvent uses for its
        // status.
        rideStatus?.let { parameters["ride_status"] = it }
        legsToDisplay?.let { parameters["legs_to_display"] = it }
        looId?.let { parameters["loo_id"] = it }
        numberOfTransitLegs?.let { parameters["number_of_transit_legs"] = it.toString() }
        numberOfIntermodalLegs?.let { parameters["number_of_intermodal_legs"] = it.toString() }
        transitLegPosition?.let { parameters["transit_leg_position"] = it.toString() }
        intermodalLegPosition?.let { parameters["intermodal_leg_position"] = it.toString() }
        transitLegName?.let { parameters["transit_leg_name"] = it }
        proposalPosition?.let { parameters["proposal_position"] = it.toString() }
        viaProposalPosition?.let { parameters["via_proposal_position"] = it.toString() }
    }
}
