/*
 * Wraps a section-to-proposals map and delegates every Map read to it, alongside the schedule and
 * flag values.
 */
package via.rider.features.proposal.model

import via.rider.components.timepicker.timeslots.RideSchedule

/**
 * Read-only map of proposals grouped by section.
 */
class ProposalSectionMap(
    val rideSchedule: RideSchedule?,
    private val proposalsBySections: Map<ProposalSection, List<ProposalModel>> = emptyMap(),
    val isFttg: Boolean = false,
) : Map<ProposalSection, List<ProposalModel>> by proposalsBySections {

    /**
     * Scans sections in the map's key order and returns the first ProposalCardUIModel found, or
     * null if there is none.
     */
    fun findFirstMatching(): ProposalCardUIModel? {
        proposalsBySections.keys.forEach { section ->
            proposalsBySections[section]?.forEach { proposal ->
                if (proposal is ProposalCardUIModel) return proposal
            }
        }
        return null
    }
}
