/*
 * Wraps a collector and forwards only true values to it, silently dropping false and null
 * emissions.
 */
package via.rider.features.common.use_case

import kotlinx.coroutines.flow.FlowCollector

internal class InitialMapBrowseEventFilterCollector(
    private val downstream: FlowCollector<Boolean?>
) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        if (value == true) {
            downstream.emit(value)
        }
    }
}
