/*
 * Names the agreements accepted for one set of proposal options by id only, without the signing
 * times that AcceptedAgreementsForProposalOptions carries; the JSON keys are the same for reading
 * and writing.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class AppEventAcceptedAgreementsForProposalOptions @JsonCreator constructor(
    @JsonProperty("proposal_options_id")
    @get:JsonProperty("proposal_options_id")
    val proposalOptionsId: String,

    @JsonProperty("agreement_ids")
    @get:JsonProperty("agreement_ids")
    val agreementIds: List<String>
) : Serializable
