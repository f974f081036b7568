/*
 * Groups a nullable next poll time, an optional polyline and a trip list that is never null.
 */
package via.rider.features.fixed_route_realtime.data.model

import androidx.compose.runtime.internal.StabilityInferred
import via.rider.frontend.entity.location.ViaLatLng

@StabilityInferred(parameters = 0)
data class FixedRouteTrackingResult(
    val nextPollTs: Long?,
    val routePolyline: List<ViaLatLng>?,
    val trips: List<FixedRouteTrip>
)
