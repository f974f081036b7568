package via.rider.frontend.response.poi

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.poi.PoiType
import via.rider.infra.frontend.response.BaseResponse

data class GetPoiTypesResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("poi_types") val poiTypes: List<PoiType>? = null,
) : BaseResponse(uuid)
