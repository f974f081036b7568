package via.rider.interfaces.controller

import via.rider.features.heartbeat.model.HeartbeatInfo

/**
 * A controller that follows the ride's heartbeat. A heartbeat reaches [onRideStatusUpdate] and then
 * [onRideStateChanged]; a controller overrides the step it handles.
 */
interface HeartbeatListener {
    fun onHeartbeat(heartbeatInfo: HeartbeatInfo, byPush: Boolean) = onRideStatusUpdate(heartbeatInfo, byPush)

    fun onRideStatusUpdate(heartbeatInfo: HeartbeatInfo, shouldHideOnEnd: Boolean) = onRideStateChanged(heartbeatInfo, shouldHideOnEnd)

    fun onRideStateChanged(rideState: HeartbeatInfo, wasRideStatusChanged: Boolean) {}
}
