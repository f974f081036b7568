package via.rider.features.proposal.model

/** The booking flow a proposal belongs to. */
enum class BaseProposalType {
    ON_DEMAND,
    PRESCHEDULED,
}
