/*
 * Converts an unavailable provider entry into the item shown in a proposal section through a
 * stateless companion function.
 */
package via.rider.features.proposal.mapper

import via.rider.features.proposal.model.ProposalState2
import via.rider.frontend.entity.ride.UnavailableProvider

class UnavailableProviderMappers {
    companion object {
        fun toUnavailableItem(unavailableProvider: UnavailableProvider): ProposalState2.UnavailableProvider {
            // The body falls back to the header when it is null. Button text and action are both
            // null when the provider has no action.
            return ProposalState2.UnavailableProvider(
                bodyText = unavailableProvider.body ?: unavailableProvider.header,
                buttonText = unavailableProvider.action?.text,
                buttonAction = unavailableProvider.action?.type
            )
        }
    }
}
