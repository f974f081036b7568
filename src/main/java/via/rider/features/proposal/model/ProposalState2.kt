/*
 * Sealed set of proposal states, each carrying optional body text, button text and button action.
 */
package via.rider.features.proposal.model

/**
 * Each variant passes its own proposalId up to this constructor.
 */
sealed class ProposalState2(
    private val id: ProposalId?,
) : ProposalModel {

    data class RideExpired(
        override val proposalId: ProposalId? = null,
        val bodyText: String?,
        val buttonText: String?,
        val buttonAction: String?,
    ) : ProposalState2(proposalId)

    data class UnavailableProvider(
        override val proposalId: ProposalId? = null,
        val bodyText: String?,
        val buttonText: String?,
        val buttonAction: String?,
    ) : ProposalState2(proposalId)
}
