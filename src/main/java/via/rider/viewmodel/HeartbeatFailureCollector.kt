/*
 * Forwards each Throwable emitted by a flow, unchanged, to the onFailure callback.
 */
package via.rider.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class HeartbeatFailureCollector(
    val onFailure: (Throwable) -> Unit
) : FlowCollector<Throwable> {
    override suspend fun emit(value: Throwable) {
        onFailure(value)
    }
}
