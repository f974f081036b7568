package via.rider.features.map

import com.google.android.gms.maps.model.LatLng
import via.rider.controllers.googlemap.MapCameraController

/**
 * Camera orchestration for visible route content.
 *
 * Forwards already-built lat/lng points to the existing camera controller.
 */
class RouteCameraFitter(
    private val mapCameraController: MapCameraController,
) {

    /**
     * Padding is passed through unchanged, and the points are not filtered, deduplicated or
     * converted here.
     */
    fun fitBounds(
        latLngList: List<LatLng>,
        padding: Int,
    ) {
        mapCameraController.zoomOnPoints(latLngList, padding)
    }
}
