/*
 * Event-side counterpart of AcceptedAgreements that carries only agreement ids for each set of
 * proposal options, in a non-null list.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty

data class AppEventAcceptedAgreements(
    @JsonProperty("proposal_options_agreements")
    @get:JsonProperty("proposal_options_agreements")
    val proposalOptionsAgreements: List<AppEventAcceptedAgreementsForProposalOptions>
)
