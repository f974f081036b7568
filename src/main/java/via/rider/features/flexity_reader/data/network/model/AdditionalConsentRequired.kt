/*
 * Carries an active flag and an optional proposal agreement id, bound from snake_case JSON keys.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class AdditionalConsentRequired(
    @param:JsonProperty("is_active")
    val isActive: Boolean,
    @param:JsonProperty("proposal_agreement_id")
    val proposalAgreementId: String?,
)
