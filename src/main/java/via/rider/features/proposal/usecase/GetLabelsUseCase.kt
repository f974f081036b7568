package via.rider.features.proposal.usecase

import via.rider.features.proposal.model.LegLabel
import via.rider.frontend.entity.ride.RideProposal

/**
 * The labels the server put on the legs of a proposal (short connection, high demand), each once,
 * in the order they first appear. Labels this app does not know are skipped.
 */
class GetLabelsUseCase {
    operator fun invoke(proposal: RideProposal): List<LegLabel> =
        proposal.rideInfo?.legsPreview.orEmpty()
            .flatMap { leg -> leg.labels.orEmpty() }
            .mapNotNull { LegLabel.fromValue(it) }
            .distinct()
}
