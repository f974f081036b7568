package via.rider.features.heartbeat

/**
 * Everything heartbeat polling depends on, gathered into one snapshot.
 */
internal data class HeartBeatPollingSetup(
    val heartBeatRequestOffer: HeartBeatRequestOffer,
    val isUserLoggedIn: Boolean,
    val isAppInForeground: Boolean,
    val rideData: PollingState,
    val isPendingRideStateChange: Boolean,
)
