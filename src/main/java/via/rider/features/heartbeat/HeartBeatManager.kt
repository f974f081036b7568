package via.rider.features.heartbeat

import via.rider.frontend.entity.ride.RideStatus

/** Polls the heartbeat at a pace set by the ride, the app's foreground state and the rider's requests. */
interface HeartBeatManager {
    fun init()

    /** Sends a heartbeat now when [isHighPriorityRequest], else at the next planned time; [proposalId] rides along on its first request. */
    suspend fun sendHeartBeatRequest(proposalId: Long?, isHighPriorityRequest: Boolean)

    fun getSampleDelay(): Long

    /** Whether the pending ride status just went from [enter] to [exit] (either may be left out). */
    fun isRideStatusTransition(enter: RideStatus?, exit: RideStatus?): Boolean
}
