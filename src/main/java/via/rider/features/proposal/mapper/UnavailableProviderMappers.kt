package via.rider.features.proposal.mapper

import via.rider.features.proposal.model.ProposalState2
import via.rider.frontend.entity.ride.UnavailableProvider

class UnavailableProviderMappers {
    companion object {
        fun toUnavailableItem(unavailableProvider: UnavailableProvider): ProposalState2.UnavailableProvider {
            // The header is used as the body when the provider has none. Action text and type are
            // null when there is no action.
            return ProposalState2.UnavailableProvider(
                body = unavailableProvider.body ?: unavailableProvider.header,
                actionText = unavailableProvider.action?.text,
                actionType = unavailableProvider.action?.type
            )
        }
    }
}
