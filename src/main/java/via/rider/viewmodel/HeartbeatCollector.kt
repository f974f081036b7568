/*
 * Turns a flow of HeartbeatInfo into a plain callback: each emitted value is passed unchanged,
 * through onHeartbeat, to onHeartbeatInfo.
 */
package via.rider.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.heartbeat.model.HeartbeatInfo

internal class HeartbeatCollector(
    val onHeartbeatInfo: (HeartbeatInfo) -> Unit
) : FlowCollector<HeartbeatInfo> {
    override suspend fun emit(value: HeartbeatInfo) {
        onHeartbeat(value)
    }

    private fun onHeartbeat(heartbeatInfo: HeartbeatInfo) {
        onHeartbeatInfo(heartbeatInfo)
    }
}
