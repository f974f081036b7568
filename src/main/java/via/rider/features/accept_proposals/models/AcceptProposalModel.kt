package via.rider.features.accept_proposals.models

import java.io.Serializable
import via.rider.frontend.entity.location.EnteredLocation
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.ride.RideProposalContainer

/**
 * What booking a proposal needs: the chosen proposal, the payment nonce (when the payment method
 * asks for one) and the rider's origin and destination. Passed to the searching-for-driver screen.
 */
data class AcceptProposalModel(
    val selectedProposal: RideProposalContainer,
    val nonceDetails: NonceDetails?,
    val origin: EnteredLocation?,
    val destination: EnteredLocation?,
) : Serializable
