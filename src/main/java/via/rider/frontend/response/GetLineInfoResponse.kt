/*
 * Holds a line's path as a list of ViaLatLng points, along with its stops.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.LineStop
import via.rider.infra.frontend.response.BaseResponse

/**
 * Both lists default to null, so callers must handle a missing path or missing stops.
 */
data class GetLineInfoResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("polylines") val polylines: List<ViaLatLng>? = null,
    @JsonProperty("stops") val stops: List<LineStop>? = null,
) : BaseResponse(uuid)
