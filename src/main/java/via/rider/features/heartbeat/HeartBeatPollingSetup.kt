/*
 * Plain value holders for heartbeat polling inputs, with no logic of their own.
 */
package via.rider.features.heartbeat

internal data class HeartBeatPollingSetup(
    val offer: HeartBeatRequestOffer,
    val isUserLoggedIn: Boolean,
    val isAppInForeground: Boolean,
    val pollingState: PollingState,
    val isPendingRideStateChange: Boolean,
)
