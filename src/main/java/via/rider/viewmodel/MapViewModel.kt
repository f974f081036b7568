/*
 * Adds a flow of map element containers to the zoom-control contract and describes a camera state
 * as a zoom level plus bounds.
 */
package via.rider.viewmodel

import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.flow.Flow
import via.rider.features.map.MapElementsModelsContainer

interface MapViewModel : ZoomControlsViewModel {
    fun observeMapState(): Flow<MapElementsModelsContainer>

    interface MapCameraState {
        val zoomLevel: Float
        val bounds: LatLngBounds
    }
}
