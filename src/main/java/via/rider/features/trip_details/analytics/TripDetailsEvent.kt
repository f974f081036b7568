/*
 * An analytics event whose name is chosen by the caller, used for trip-details drawer and map
 * interactions. Its nullable properties become string parameters only when they are set.
 */
package via.rider.features.trip_details.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * A drawer or map interaction on the trip details, named by [eventName]. Null values are left out.
 */
data class TripDetailsEvent(
    val eventName: String,
    val routeType: String?,
    val looId: String?,
    val status: String?,
    val legsToDisplay: String?,
    val masterStatus: String?,
    val numberOfTransitLegs: Int?,
    val numberOfIntermodalLegs: Int?,
    val hasRideSchedule: Boolean,
    val transitLegPosition: Int?,
    val intermodalLegPosition: Int?,
    val transitLegName: String?,
    val proposalPosition: Int?,
    val viaProposalPosition: Int?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    /**
     * The event name is whatever eventName holds, so this one class covers several event names.
     */
    override val name: String
        get() = eventName

    /**
     * No key depends on another. A null value leaves its key out instead of sending "null".
     */
    init {
        routeType?.let { parameters["route_type"] = it }
        looId?.let { parameters["loo_id"] = it }
        // The status property is sent under ride_status, not under status.
        status?.let { parameters["ride_status"] = it }
        legsToDisplay?.let { parameters["legs_to_display"] = it }
        masterStatus?.let { parameters["master_status"] = it }
        numberOfTransitLegs?.let { parameters["number_of_transit_legs"] = it.toString() }
        numberOfIntermodalLegs?.let { parameters["number_of_intermodal_legs"] = it.toString() }
        // has_ride_schedule is the only parameter that is always present; it is written as "true"
        // or "false".
        parameters["has_ride_schedule"] = hasRideSchedule.toString()
        transitLegPosition?.let { parameters["transit_leg_position"] = it.toString() }
        intermodalLegPosition?.let { parameters["intermodal_leg_position"] = it.toString() }
        transitLegName?.let { parameters["transit_leg_name"] = it }
        proposalPosition?.let { parameters["proposal_position"] = it.toString() }
        viaProposalPosition?.let { parameters["via_proposal_position"] = it.toString() }
    }
}
