/*
 * Builds the JSON body for the settings request, defaulting to the rider-app settings group and an
 * expand list holding features.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request body for POST /flexity-reader/v2/rider/settings.
 */
data class FlexityReaderConfigRequestBody @JsonCreator constructor(
    @JsonProperty("settings_group") val settingsGroup: String = "rider-app",
    @JsonProperty("expand") val expandedCapability: List<String> = listOf("features"),
) {
    companion object {
        /**
         * One instance is built from the constructor defaults and returned by every default()
         * call.
         */
        private val DEFAULT = FlexityReaderConfigRequestBody()
        fun default() = DEFAULT
    }
}
