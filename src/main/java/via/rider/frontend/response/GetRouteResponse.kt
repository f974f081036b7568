package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.directions.Polyline
import via.rider.infra.frontend.response.BaseResponse

data class GetRouteResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("polylines") val polylines: List<Polyline>? = null,
) : BaseResponse(uuid)
