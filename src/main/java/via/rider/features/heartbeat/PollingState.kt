package via.rider.features.heartbeat

/** What of the current heartbeat decides the polling pace. */
internal data class PollingState(
    val hasActiveRide: Boolean,
    val isCloseToPickup: Boolean,
)
