package via.rider.features.map_debug

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The map's current camera zoom level, shown by the debug zoom text. */
@Singleton
class ZoomLevelRepository @Inject constructor() {
    private val zoomLevel = MutableStateFlow(0f)

    fun observeZoomLevel(): StateFlow<Float> = zoomLevel.asStateFlow()

    fun setZoomLevel(level: Float) {
        zoomLevel.value = level
    }
}
