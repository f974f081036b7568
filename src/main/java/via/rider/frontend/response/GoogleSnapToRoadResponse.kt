/*
 * Holds road-snapped points returned for a path.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.google.SnappedPoint
import via.rider.infra.frontend.response.BaseResponse

/**
 * The key snappedPoints is camelCase, unlike the snake_case keys used elsewhere.
 */
data class GoogleSnapToRoadResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("snappedPoints") val snappedPoints: List<SnappedPoint>? = null,
) : BaseResponse(uuid)
