package via.rider.features.map_debug

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import via.rider.features.settings.di.ManagerProvider

@StabilityInferred(parameters = 0)
class ZoomLevelViewModel(private val zoomLevelRepository: ZoomLevelRepository) : ViewModel() {

    /**
     * Read once at construction. A later settings change applies only to a new instance.
     */
    val isZoomLevelTextEnabled = ManagerProvider.FACTORY.createManager().isShowZoomLevelEnabled()
    fun observeZoomLevel() = zoomLevelRepository.observeZoomLevel()
    fun setZoomLevel(zoomLevel: Float) = zoomLevelRepository.setZoomLevel(zoomLevel)

}
