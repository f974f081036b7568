package via.rider.features.proposal.usecase

import via.rider.frontend.entity.directions.AlternativeLine
import via.rider.frontend.entity.ride.recurring.LegPreview

/**
 * The alternative lines of a transit leg that still leave at or after the proposal's departure
 * (epoch seconds), earliest first; a live departure time wins over the planned one.
 */
class GetAlternativeLinesForProposalCardUseCase {
    fun execute(leg: LegPreview, proposalDepartureTs: Long): List<AlternativeLine> =
        leg.alternativeLines.orEmpty()
            .filter { (it.departureTs() ?: return@filter false) >= proposalDepartureTs }
            .sortedBy { it.departureTs() }

    private fun AlternativeLine.departureTs(): Long? = trip?.let { it.actualDepartureTs ?: it.plannedDepartureTs }
}
