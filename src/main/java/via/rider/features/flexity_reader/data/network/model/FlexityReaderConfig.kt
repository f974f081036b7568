/*
 * Top-level settings response: nullable settings and nullable feature toggles, read from the
 * settings and features keys.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class FlexityReaderConfig(
    @param:JsonProperty("settings")
    val flexityReaderSettings: FlexityReaderSettings?,
    @param:JsonProperty("features")
    val growthBookFeatureToggles: GrowthBookFeatureToggles?,
)
