/*
 * While the lifecycle is at least STARTED, the delegate collects the heartbeat flow in a coroutine
 * and hands each heartbeat to a private collector. That collector turns the ride status into an on
 * or off switch for the map's my-location layer. The collector keeps no state of its own: it reads
 * the context, the logger and the map-controller provider from the delegate. It also fetches the
 * controller again on every emission.
 */
package via.rider.features.map.delegates

import android.content.Context
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import via.rider.controllers.googlemap.GoogleMapController
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.frontend.entity.ride.RideStatus
import via.rider.infra.logging.ViaLogger
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.util.ViaPermission
import via.rider.util.hasPermission

private class LocationDotVisibilityCollector(private val delegate: MyLocationDotVisibilityDelegate) :
    FlowCollector<HeartbeatInfo> {
    override suspend fun emit(value: HeartbeatInfo) {
        val googleMapController = delegate.mapControllerProvider()
        // A missing controller only skips this heartbeat, and the next emission asks the provider
        // again.
        if (googleMapController == null) {
            delegate.logger.warning("googleMapController is null - can't show location dot")
            return
        }

        // The dot is shown unless the rider is on board
        val showLocationDot = value.rideStatus != RideStatus.BOARDED
        // Without location permission the layer is left as it is, and the warning is logged only
        // when the dot was wanted, so boarded heartbeats stay quiet.
        if (!delegate.context.hasPermission(ViaPermission.Location)) {
            if (showLocationDot) {
                delegate.logger.warning("Could not show location dot, as permissions are missing")
            }

            return
        }

        // Both directions are applied: a BOARDED status turns the layer off and any other status
        // turns it on.
        googleMapController.setMyLocationEnabled(showLocationDot)
    }
}

/**
 * Shows the map's my-location dot while the rider is not on board, following every heartbeat for as
 * long as the screen is started.
 */
class MyLocationDotVisibilityDelegate(
    val context: Context,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    val mapControllerProvider: () -> GoogleMapController?,
) : CoroutineDelegate {
    val logger: ViaLogger = ViaLogger.getLogger(MyLocationDotVisibilityDelegate::class.java)

    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // The collection is launched as a child of the given scope, so it runs until that scope is
        // cancelled.
        scope.launch { heartbeatInfoRepository.getHeartbeatInfoFlow().collect(LocationDotVisibilityCollector(this@MyLocationDotVisibilityDelegate)) }
    }
}
