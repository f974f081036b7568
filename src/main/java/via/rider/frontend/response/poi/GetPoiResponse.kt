package via.rider.frontend.response.poi

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.pois.PoiObject
import via.rider.infra.frontend.response.BaseResponse

data class GetPoiResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("poi_objects") val poiObjects: List<PoiObject>? = null,
) : BaseResponse(uuid)
