/*
 * Holds the point-of-interest types the server returns, null when absent, and hands the uuid to
 * BaseResponse.
 */
package via.rider.frontend.response.poi

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.pois.GeoObjectType
import via.rider.infra.frontend.response.BaseResponse

data class GetPoiTypesResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("poi_types") val poiTypes: List<GeoObjectType>? = null,
) : BaseResponse(uuid)
