package via.rider.features.map.main

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.frontend.entity.location.ViaLatLng

/** The one state of the main map: its centre, as the map reports it, and the zoom level to show. */
@Singleton
class MainMapManager @Inject constructor() : MapMainState {
    val mapCenter = MutableStateFlow<ViaLatLng?>(null)
    private var zoom = DEFAULT_ZOOM

    override fun getCurrentLocation(): StateFlow<ViaLatLng?> = mapCenter

    override fun getZoomLevel(): Float = zoom

    fun getCurrentZoom(): Float = zoom

    fun getMapZoom(): Float = zoom

    fun getMapCenterLocation(): StateFlow<ViaLatLng?> = mapCenter

    fun getMapLocation(): StateFlow<ViaLatLng?> = mapCenter

    fun setZoomLevel(zoomLevel: Float) {
        zoom = zoomLevel
    }

    private companion object {
        const val DEFAULT_ZOOM = 15f
    }
}
