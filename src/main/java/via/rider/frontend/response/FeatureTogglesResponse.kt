package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The toggles of the city, by name. */
data class FeatureTogglesResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("feature_toggles") val featureToggles: Map<String, Boolean>? = null,
) : BaseResponse(uuid)
