/*
 * Identifies a tracked leg by its id, trip ids and stops; routeIds and lineColor default to null,
 * so callers may leave them out.
 */
package via.rider.features.fixed_route_realtime.data.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class FixedRouteTrackingTarget(
    val legId: String,
    val tripIds: List<String>,
    val fromStopId: String,
    val toStopId: String?,
    val queryDepartureTime: Long,
    val routeIds: List<String>? = null,
    val lineColor: String? = null
)
