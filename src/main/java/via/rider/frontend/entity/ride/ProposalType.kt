/*
 * RideProposalContainer parses proposal_type into these constants by exact name; with Jackson's
 * defaults, any other string fails.
 */
package via.rider.frontend.entity.ride


enum class ProposalType {
    IMMEDIATE,
    PENDING
}
