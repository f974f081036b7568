/*
 * Summarises a sectioned proposal list into counts and ids for analytics. fromSections flattens
 * the items of every section and keeps only the ProposalCardUIModel entries. Each field is then
 * taken from those cards, from the section map itself or from the raw proposal list.
 */
package via.rider.features.proposal.analytics

import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.model.ProposalSectionMap
import via.rider.features.proposal.model.SectionType
import via.rider.frontend.entity.ride.RideProposal

data class ProposalListAnalyticsData(
    val proposalUuid: String?,
    val prescheduledRideId: Long?,
    val totalMultiProviderProposals: Int,
    val totalPtProposals: Int,
    val totalProposalCount: Int,
    val proposalSectionTypes: String
) {
    companion object {
        fun fromSections(
            sections: ProposalSectionMap,
            rawProposals: List<RideProposal>
        ): ProposalListAnalyticsData {
            // Items that are not cards are dropped, so every count below covers cards only. For
            // example, a section with 2 cards and a header, plus a section with 1 card, gives a
            // total of 3.
            val proposalCards = sections
                .values
                .flatten()
                .filterIsInstance<ProposalCardUIModel>()

            val proposalUuid = sections.findFirstMatching()?.proposalId?.proposalUuid

            // Takes the first card, in section order, that has a prescheduled ride id, and is null
            // when no card has one.
            val prescheduledRideId = proposalCards
                .firstNotNullOfOrNull { it.prescheduledRideId }

            val totalProposalCount = proposalCards.size

            // Counts the cards in the first public transportation section only, and gives 0 when
            // there is no such section.
            val totalPtProposals = sections.entries
                .firstOrNull { it.key.type == SectionType.PublicTransportation }
                ?.value
                ?.filterIsInstance<ProposalCardUIModel>()
                ?.size ?: 0

            // This is counted from the raw proposals and not from the cards, so it can differ from
            // what the sections show.
            val totalMultiProviderProposals = rawProposals
                .count { it.proposalType == "multi_providers" }

            // Null and blank section titles are skipped. For example, the titles "A", "", null and
            // "B" give "A,B".
            val proposalSectionTypes = sections.keys
                .mapNotNull { it.title }
                .filter { it.isNotBlank() }
                .joinToString(",")

            return ProposalListAnalyticsData(
                proposalUuid = proposalUuid,
                prescheduledRideId = prescheduledRideId,
                totalMultiProviderProposals = totalMultiProviderProposals,
                totalPtProposals = totalPtProposals,
                totalProposalCount = totalProposalCount,
                proposalSectionTypes = proposalSectionTypes
            )
        }
    }
}
