/*
 * Describes the service area: merged polygons, individual polygons, global polygon settings and
 * styles.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.PolygonGlobalSettings
import via.rider.frontend.entity.location.PolylineStyle
import via.rider.frontend.entity.location.ServicePolygonResponse
import via.rider.infra.frontend.response.BaseResponse

/**
 * Both polygon lists default to empty rather than null. styleInfo maps style keys to PolylineStyle
 * and may be null.
 */
data class ServiceAreaResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("merged_polygons") val mergedPolygons: List<ServicePolygonResponse> = emptyList(),
    @JsonProperty("polygon_list") val polygonList: List<ServicePolygonResponse> = emptyList(),
    @JsonProperty("polygon_global_settings") val polygonGlobalSettings: PolygonGlobalSettings? = null,
    @JsonProperty("style_info") val styleInfo: Map<String, PolylineStyle>? = null,
) : BaseResponse(uuid)
