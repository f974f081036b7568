/*
 * Two analytics events for a leg's alternative lines, both requiring analytics consent. Each init
 * first writes the shared multileg context through putMultilegContext and then adds its own keys,
 * so every event carries the proposal, leg, toggle and schedule context. The repositories are read
 * while the event is being constructed, so their values reflect state at that moment.
 */
package via.rider.features.alternative_lines.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.activities.multileg.AnalyticsDataForMultileg
import via.rider.frontend.entity.directions.AlternativeLine
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.RideScheduleRepository
import via.sdk.consentmanager.ConsentType

/**
 * Writes the shared keys into the event's parameters. Optional values add a key only when
 * non-null, while proposal_uuid, block_request_ride and has_ride_schedule are always written.
 */
private fun BaseAnalyticsEvent.putMultilegContext(
    multileg: AnalyticsDataForMultileg,
    legType: String?,
    localFeatureToggleRepository: LocalFeatureToggleRepository,
    rideScheduleRepository: RideScheduleRepository,
) {
    parameters["proposal_uuid"] = multileg.proposalId
    multileg.proposalType?.let { parameters["proposal_type"] = it }
    multileg.requestId?.let { parameters["request_id"] = it }
    legType?.let { parameters["leg_type"] = it }
    // Booleans are written in two forms here: block_request_ride as "Yes"/"No" and
    // has_ride_schedule as "true"/"false".
    parameters["block_request_ride"] = if (localFeatureToggleRepository.shouldBlockOnDemandBooking()) "Yes" else "No"
    parameters["has_ride_schedule"] = rideScheduleRepository.hasRideSchedule().toString()
}

/**
 * The rider opened the alternative lines of a public transport leg.
 */
data class AlternativeLinesShownAnalyticsEvent(
    val multileg: AnalyticsDataForMultileg,
    val legType: String?,
    val localFeatureToggleRepository: LocalFeatureToggleRepository,
    val rideScheduleRepository: RideScheduleRepository,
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
        get() = "alternative_lines_shown"

    /**
     * Context keys go in first, and none of this event's own keys overlap them, so the order
     * changes nothing. Null optionals are left out, and Int values are written as decimal strings;
     * for example, transitLegPosition 2 gives "2".
     */
    init {
        putMultilegContext(multileg, legType, localFeatureToggleRepository, rideScheduleRepository)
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

/**
 * The alternative lines of a leg were shown; reports how many and which lines.
 */
data class AlternativeLinesViewAnalyticsEvent(
    val multileg: AnalyticsDataForMultileg,
    val legType: String?,
    val localFeatureToggleRepository: LocalFeatureToggleRepository,
    val rideScheduleRepository: RideScheduleRepository,
    val alternativeLines: List<AlternativeLine>,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name: String
        get() = "alternative_lines_view"

    init {
        putMultilegContext(multileg, legType, localFeatureToggleRepository, rideScheduleRepository)
        // The count covers every line, while the names cover only lines with a short name. For
        // example, three lines where one lacks lineInfo give count "3" and only two comma-joined
        // names.
        parameters["alternative_lines_count"] = alternativeLines.size.toString()
        parameters["alternative_lines"] = alternativeLines.mapNotNull { it.lineInfo?.shortName }.joinToString(",")
    }
}
