package via.rider.features.accept_proposals.usecase

import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository

/** A ride got booked: the proposal flow's selections and caches start over for the next booking. */
class OnRideBookedUseCase(
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository,
) {
    operator fun invoke() = proposalFlowHelperRepository.resetFlow()
}

typealias AcceptProposalErrorHandler = ProposalErrorHandler
