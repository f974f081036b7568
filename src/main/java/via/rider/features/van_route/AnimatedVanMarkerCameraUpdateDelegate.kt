/*
 * Moves the camera to each van location while the zoom state is zoomed on points with a visible
 * button whose zoom type is VAN_LOCATION. Zoom state and non-null van locations are combined, so a
 * change to either one re-evaluates. Locations outside that state are dropped.
 */
package via.rider.features.van_route

import androidx.lifecycle.Lifecycle
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.zoom_button.model.type.InRideZoomType
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.MainFlowMapAdapter

/**
 * While the rider has zoomed on the van, the camera follows each new van position.
 */
class AnimatedVanMarkerCameraUpdateDelegate(
    private val mapAdapter: MainFlowMapAdapter,
    private val vanLocationUpdates: Flow<LatLng?>,
    private val moveCamera: (LatLng) -> Unit,
) : CoroutineDelegate {

    /**
     * The minimum lifecycle state this delegate asks to run in.
     */
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        scope.launch {
            // combine waits for a first value from both flows and then emits on each change of
            // either. Switching the zoom back to the van re-sends the latest known location.
            combine(mapAdapter.zoomState, vanLocationUpdates.filterNotNull()) { zoomState, vanLocation ->
                vanLocation.takeIf { isFollowingVan(zoomState) }
            }.filterNotNull().collect { moveCamera(it) }
        }
    }

    /**
     * Any other zoom state, a hidden button or any other zoom type yields false.
     */
    private fun isFollowingVan(zoomState: ZoomState): Boolean =
        ((zoomState as? ZoomState.ZoomOnPoints)?.currentZoomButtonUIModel as? VisibleZoomButtonUIModel<*>)?.currentZoomType ==
            InRideZoomType.VAN_LOCATION
}
