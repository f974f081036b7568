/*
 * Pairs an optional location with a flag marking the current stop.
 */
package via.rider.frontend.entity.ride

import via.rider.frontend.entity.location.ViaLatLng

data class StationData(
    val location: ViaLatLng?,
    val isCurrentStop: Boolean
)
