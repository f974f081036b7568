/*
 * Pairs two nullable proposal options ids, one for booking legs and one for public transit legs.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class IntegratedTransitAllowedLegsType(
    @param:JsonProperty("booking_proposal_options_id")
    val bookingProposalOptionsId: String?,
    @param:JsonProperty("public_transit_proposal_options_id")
    val publicTransitProposalOptionsId: String?,
)
