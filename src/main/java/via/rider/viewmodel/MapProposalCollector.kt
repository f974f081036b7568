/*
 * Turns each selected proposal card from the upstream flow into the ride proposal in the view
 * model's current list whose id matches it.
 */
package via.rider.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.frontend.entity.ride.RideProposal

// Maps the selected proposal card to the matching ride proposal, or null
internal class MapProposalCollector(
    private val downstream: FlowCollector<RideProposal?>,
    private val viewModel: ProposalViewModel,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A null card matches nothing, so null is emitted downstream; a value of any other type
        // makes the cast throw.
        val rideCard = value as ProposalCardUIModel?
        val rideProposal =
            viewModel.proposalsListFlow.value.find { rideCard?.proposalId?.matchesProposal(it) == true }

        downstream.emit(rideProposal)
    }
}
