package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.configurations.Integration
import via.rider.infra.frontend.response.BaseResponse

data class GetRiderConfigurationResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("integrations") val integrations: Map<String, Integration>? = null,
) : BaseResponse(uuid)
