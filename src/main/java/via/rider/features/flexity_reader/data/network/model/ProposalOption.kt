/*
 * Jackson-mapped proposal option whose icon field is a URL template; the icon getters fill its
 * placeholder with a fixed variant word, and the product type decides the deep-link flag.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ProposalOption(
    @JsonProperty("additional_consent_required")
    val additionalConsentRequired: AdditionalConsentRequired,
    @JsonProperty("icon")
    val iconUrlWithTemplate: String?,
    @JsonProperty("id")
    val id: String,
    @JsonProperty("name")
    val name: String,
    @JsonProperty("proposal_type")
    val proposalType: String,
    @JsonProperty("proposal_type_data")
    val proposalTypeData: ProposalTypeData,
    @JsonProperty("rules")
    val rules: Rules?,
    @JsonProperty("service_id")
    val serviceId: String?,
    @JsonProperty("product_type")
    val productType: ProductType?
) {
    // Icon URL with the "{variant}" placeholder filled in
    fun getRectangleIconUrl(): String? {
        // Replaces every placeholder occurrence; a null template yields null, and one without the
        // placeholder comes back unchanged.
        return iconUrlWithTemplate?.replace("{variant}", "rectangle")
    }

    fun getSquareIconUrl(): String? {
        return iconUrlWithTemplate?.replace("{variant}", "square")
    }

    /**
     * False when productType is null or any other type.
     */
    val isDeepLink: Boolean get() = productType == ProductType.DEEP_LINK
}
