/*
 * Wraps one FixedRouteTrip with a nullable next poll time, a leg index and vehicle-staleness
 * fields.
 */
package via.rider.features.fixed_route_realtime.data.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class FixedRouteLiveTrip(
    val trip: FixedRouteTrip,
    val nextPollTs: Long?,
    val legIndex: Int,
    val isVehicleLocationStale: Boolean,
    val staleMinutes: Int
)
