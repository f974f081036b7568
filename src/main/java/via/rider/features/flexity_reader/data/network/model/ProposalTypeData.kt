package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Proposal type data containing additional information
 */
data class ProposalTypeData(
    @JsonProperty("external_provider_data")
    val externalProviderData: ExternalProviderData?,
    @JsonProperty("external_provider_type")
    val externalProviderType: ExternalProviderType?,
    @JsonProperty("fixed_routes_data")
    val fixedRoutesData: FixedRoutesData?,
    @JsonProperty("integrated_transit_data")
    val integratedTransitData: IntegratedTransitData?,
    @JsonProperty("serving_fleets_keys")
    val servingFleetsKeys: List<String>?
)
