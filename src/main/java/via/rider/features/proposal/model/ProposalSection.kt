/*
 * Contract for a proposal list section: an optional title, badges and a section type.
 */
package via.rider.features.proposal.model

interface ProposalSection {
    val title: String?
    val badges: List<SectionBadge>
    val type: SectionType
}
