package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

data class TravelReasonResponse(
    @JsonProperty("uuid") val uuid: String? = null,
) : BaseResponse(uuid)
