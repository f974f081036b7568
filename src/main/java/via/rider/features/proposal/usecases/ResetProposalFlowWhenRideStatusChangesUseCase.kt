package via.rider.features.proposal.usecases

import javax.inject.Inject
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.heartbeat.HeartbeatInfoRepository

/**
 * A change of the ride's status (a ride got booked, started, ended or was cancelled) ends the
 * proposal flow of the previous booking: its selections and caches are reset. Suspends while
 * collecting; the status at start is not a change.
 */
class ResetProposalFlowWhenRideStatusChangesUseCase @Inject constructor(
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository,
) {
    suspend fun execute() {
        heartbeatInfoRepository.heartbeatInfoFlow
            .map { it.rideStatus }
            .distinctUntilChanged()
            .drop(1)
            .collect { proposalFlowHelperRepository.resetFlow() }
    }
}
