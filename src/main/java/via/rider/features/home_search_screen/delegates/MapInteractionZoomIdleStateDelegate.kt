package via.rider.features.home_search_screen.delegates

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import via.rider.util.coroutines.CoroutineDelegate

/**
 * Passes each map interaction reported while the map's zoom is idle on to [callback] (for example
 * the zoom button, which then leaves its "zoomed to trip" state).
 */
class MapInteractionZoomIdleStateDelegate<T>(
    private val zoomIdleCheckFlow: Flow<T>,
    private val callback: (T) -> Unit,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        scope.launch {
            zoomIdleCheckFlow.collect { callback(it) }
        }
    }
}
