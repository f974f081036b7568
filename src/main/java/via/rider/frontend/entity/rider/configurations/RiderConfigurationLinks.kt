/*
 * Gathers the links a rider configuration supplies: data tracking policy, terms of use,
 * subscription terms, privacy policy and FAQ. Each is an optional string that defaults to null.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class RiderConfigurationLinks(
    @JsonProperty("data_tracking_policy_link") val dataTrackingPolicyLink: String? = null,
    @JsonProperty("terms_of_use_link") val termsOfUseLink: String? = null,
    @JsonProperty("subscription_terms_of_use_link") val subscriptionTermsOfUseLink: String? = null,
    @JsonProperty("privacy_policy_link") val privacyPolicyLink: String? = null,
    @JsonProperty("faq_link") val faqLink: String? = null
) : Serializable
