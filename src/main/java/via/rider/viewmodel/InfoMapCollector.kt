/*
 * Maps each upstream value to the trip-support button's visibility and forwards the result to the
 * wrapped collector. Each value must be a Pair whose first element is a HeartbeatInfo. Only that
 * element is passed to model.isTripSupportButtonVisible, and the result is logged with the current
 * state and ride status before it is emitted.
 */
package via.rider.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.infra.logging.ViaLogger

class InfoMapCollector<T>(
    private val collector: FlowCollector<Boolean?>, private val model: InfoViewsViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val info = (value as Pair<HeartbeatInfo, *>).first
        val isTripSupportButtonVisible =
            model.isTripSupportButtonVisible(info)
        logger.verbose(
            "Mapping Trip Support Button Visibility: " + isTripSupportButtonVisible + ", for state " + model.stateMachineOf.state + " and for rideStatus " + info.rideStatus
        )
        collector.emit(isTripSupportButtonVisible)
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(
            InfoViewsViewModel::class.java
        )
    }
}
