package via.rider.frontend.response.poi

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.pois.PoiObject
import via.rider.infra.frontend.response.BaseResponse

data class GetPoiResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("poi_objects") val poiObjects: List<PoiObject>? = null,
    /** The zero-based number of this page, as the server counted it. */
    @JsonProperty("page_number") val pageNum: Int = 0,
    /** How many pages the whole result has. */
    @JsonProperty("total_pages") val pageTotal: Int = 0,
) : BaseResponse(uuid)
