/*
 * Sends a heartbeat through the legacy map view model each time the Boolean flow emits true, and
 * ignores false values.
 */
package via.rider.features.proposal.delegates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.LegacyMapViewModel

class HeartbeatAfterRideConfirmationDelegate(
    private val sendHeartbeatAfterRideConfirmation: Flow<Boolean>,
    private val legacyMapViewModel: LegacyMapViewModel,
) : CoroutineDelegate {

    override suspend fun run(scope: CoroutineScope) {
        // Collection keeps run suspended until the flow completes or the scope is cancelled. Each
        // true emission triggers its own heartbeat, even repeated trues.
        sendHeartbeatAfterRideConfirmation.collect {
            if (it) {
                legacyMapViewModel.sendHeartbeat()
            }
        }
    }

    override val minLifecycleState: androidx.lifecycle.Lifecycle.State
        get() = androidx.lifecycle.Lifecycle.State.STARTED
}
