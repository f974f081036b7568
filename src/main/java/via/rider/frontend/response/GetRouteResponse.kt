/*
 * Carries a route to draw as route points and stop points, plus a notify distance.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.RoutePoint
import via.rider.frontend.entity.ride.StopPoint
import via.rider.infra.frontend.response.BaseResponse

/**
 * notify_distance defaults to 0 when not given, while both lists default to null.
 */
data class GetRouteResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("route_points") val routePoints: List<RoutePoint>? = null,
    @JsonProperty("stop_points") val stopPoints: List<StopPoint>? = null,
    @JsonProperty("notify_distance") val notifyDistance: Int = 0,
) : BaseResponse(uuid)
