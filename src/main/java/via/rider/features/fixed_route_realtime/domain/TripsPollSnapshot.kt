/*
 * Holds one polling result: the trips returned and an optional timestamp for the next poll.
 */
package via.rider.features.fixed_route_realtime.domain

import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrip

internal data class TripsPollSnapshot(
    val trips: List<FixedRouteTrip>,
    val nextPollTs: Long?
)
