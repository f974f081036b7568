/*
 * Combines the allowed legs pair with a nullable intermodal type string; the nested object itself
 * may be absent.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class IntegratedTransitData(
    @param:JsonProperty("integrated_transit_allowed_legs_type")
    val integratedTransitAllowedLegsType: IntegratedTransitAllowedLegsType?,
    @param:JsonProperty("intermodal_type")
    val intermodalType: String?,
)
