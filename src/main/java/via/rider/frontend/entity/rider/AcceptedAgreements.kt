/*
 * Wraps the agreement lists for each set of proposal options; the list may be null, so callers
 * must handle its absence.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class AcceptedAgreements(
    @JsonProperty("proposal_options_agreements")
    val proposalOptionsAgreements: List<AcceptedAgreementsForProposalOptions>?
) : Serializable
