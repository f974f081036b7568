/*
 * Posts an intermodal first-leg-finished event on the application event bus whenever the flow
 * emits true; false and null emissions are ignored.
 */
package via.rider.activities.multileg

import kotlinx.coroutines.flow.FlowCollector
import via.rider.ViaRiderApplication
import via.rider.eventbus.event.IntermodalFirstLegFinishedEvent

object FirstLegFinishedListener: FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        if (value == true) {
            ViaRiderApplication.getInstance2().eventBus.post(
                IntermodalFirstLegFinishedEvent()
            )
        }
    }
}
