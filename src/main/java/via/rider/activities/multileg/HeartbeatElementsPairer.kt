/*
 * Wraps the view model's heartbeat-and-map-elements combiner in a three-argument function whose
 * last argument is a coroutine continuation, the form of a suspending two-argument transform.
 */
package via.rider.activities.multileg

import kotlin.coroutines.Continuation
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.map.MapElementsModelsContainer

/**
 * Suspending transform that pairs the latest heartbeat with the map elements.
 */
private object HeartbeatElementsPairer : Function3<HeartbeatInfo?, MapElementsModelsContainer?, Continuation<in Pair<HeartbeatInfo?, MapElementsModelsContainer?>?>?, Any?> {
    override fun invoke(
        heartbeatInfo: HeartbeatInfo?,
        mapElementsModelsContainer: MapElementsModelsContainer?,
        continuation: Continuation<in Pair<HeartbeatInfo?, MapElementsModelsContainer?>?>?
    ): Any? {
        // Forwards all three arguments, the continuation included, and returns whatever the
        // combiner returns.
        return TripDetailsViewModel.combineHeartbeatWithElements(
            heartbeatInfo, mapElementsModelsContainer, continuation
        )
    }
}
