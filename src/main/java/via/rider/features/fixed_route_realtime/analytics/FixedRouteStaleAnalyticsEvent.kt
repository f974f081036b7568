/*
 * Builds the analytics event for fixed-route live data that has gone stale, with the master and
 * ride statuses, the leg counts and positions, and the proposal positions. Only the stale minutes
 * are always sent. Every other field is added only when it is not null, so a missing value leaves
 * its key out instead of sending it empty.
 */
package via.rider.features.fixed_route_realtime.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * Live data of a fixed-route trip went stale for [staleMinutes] minutes.
 */
data class FixedRouteStaleAnalyticsEvent(
    val staleMinutes: Int,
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
        get() = "fixed_route_realtime_stale"

    init {
        // Numbers are sent as strings; for example, staleMinutes 5 with every other field null
        // gives only stale_minutes = "5".
        parameters["stale_minutes"] = staleMinutes.toString()
        masterStatus?.let { parameters["master_status"] = it }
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
