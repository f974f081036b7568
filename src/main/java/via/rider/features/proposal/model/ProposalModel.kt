/*
 * Common interface for proposal entries, exposing an optional proposal identifier.
 */
package via.rider.features.proposal.model

interface ProposalModel {
    val proposalId: ProposalId?
}
