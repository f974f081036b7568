/*
 * Groups the agreements accepted for one set of proposal options under that set's id, so that
 * AcceptedAgreements can hold one such entry for each set.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class AcceptedAgreementsForProposalOptions @JsonCreator constructor(
    @JsonProperty("proposal_options_id")
    @get:JsonProperty("proposal_options_id")
    val proposalOptionsId: String,

    @JsonProperty("agreements")
    @get:JsonProperty("agreements")
    val agreements: List<AcceptedAgreement>
) : Serializable
