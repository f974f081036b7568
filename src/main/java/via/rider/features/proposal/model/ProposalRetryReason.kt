package via.rider.features.proposal.model

/** Why proposals were requested again; sent with the proposal request analytics. */
enum class ProposalRetryReason(val analyticsValue: String) {
    PROPOSAL_TIMEOUT("proposal_timeout"),
}
