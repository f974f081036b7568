package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Rules model
 */
data class Rules(
    @JsonProperty("disallow")
    val disallow: List<String>,
    @JsonProperty("is_enabled")
    val isEnabled: Boolean,
    @JsonProperty("require")
    val require: List<String>,
    @JsonProperty("require_any_of")
    val requireAnyOf: List<String>
)
