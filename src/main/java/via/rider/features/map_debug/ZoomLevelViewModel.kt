/*
 * Hilt view model that passes zoom-level reads and writes straight to ZoomLevelRepository.
 */
package via.rider.features.map_debug

import javax.inject.Inject

import dagger.hilt.android.lifecycle.HiltViewModel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import via.rider.features.settings.di.ManagerProvider

@StabilityInferred(parameters = 0)
@HiltViewModel
class ZoomLevelViewModel @Inject constructor(private val zoomLevelRepository: ZoomLevelRepository) : ViewModel() {

    /**
     * Read once when the view model is created, so later changes to the setting are not seen by
     * this instance.
     */
    val isZoomLevelTextEnabled = ManagerProvider.FACTORY.createManager().isShowZoomLevelEnabled()
    fun observeZoomLevel() = zoomLevelRepository.observeZoomLevel()
    fun setZoomLevel(zoomLevel: Float) = zoomLevelRepository.setZoomLevel(zoomLevel)

}
