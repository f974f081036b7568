/*
 * Jackson-mapped rider agreement: a required id plus optional privacy policy and terms URLs,
 * either of which may be null.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class RiderAgreement(
    @JsonProperty("id")
    val id: String,
    @JsonProperty("privacy_policy_url")
    val privacyPolicyUrl: String?,
    @JsonProperty("terms_and_conditions_url")
    val termsAndConditionsUrl: String?
)
