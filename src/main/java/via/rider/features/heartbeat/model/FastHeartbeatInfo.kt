package via.rider.features.heartbeat.model

import via.rider.frontend.entity.ride.RideStatus

/** The ride status when fast heartbeats began; they run until it changes or a minute has passed since [timestamp]. */
data class FastHeartbeatInfo(
    val rideStatus: RideStatus?,
    val interModalRideStatus: RideStatus?,
    val timestamp: Long = System.currentTimeMillis(),
)
