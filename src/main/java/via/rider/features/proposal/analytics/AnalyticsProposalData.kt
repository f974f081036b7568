/*
 * Collects the request, position, section and leg details of one proposal for analytics, and can
 * tell whether that proposal has any id to report.
 */
package via.rider.features.proposal.analytics

import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.features.proposal.model.LegLabel
import via.rider.frontend.entity.ride.RideProposalContainer

data class AnalyticsProposalData(
    val requestID: String?,
    val proposalPosition: Int,
    val proposalSection: String,
    val proposalPositionInSection: Int,
    val proposal: RideProposalContainer?,
    val currencyCode: String?,
    val labels: List<LegLabel>?,
    val alternativeDeparturesTitle: String?,
    val rideSchedule: RideSchedule?,
    val totalViaLegs: Int,
    val totalLegs: Int,
    val totalProposalsOptions: Int,
    val totalSectionProposalsOptions: Int,
    val externalProviderType: String?,
    val tripPositionViaExcluded: Int?,
) {

    /**
     * Returns true when there is no proposal, or when both its numeric id and its UUID are null. A
     * proposal with either id present returns false.
     */
    fun hasNoProposalId(): Boolean {
        return proposal == null
                || (proposal.proposal.proposalId == null && proposal.proposal.proposalUUID == null)
    }
}
