/*
 * Data class implementing ProposalSection with a section type, an optional title and badges.
 */
package via.rider.features.proposal.model

data class ProposalListSectionUIModel(
    override val type: SectionType,
    override val title: String?,
    override val badges: List<SectionBadge>,
) : ProposalSection
