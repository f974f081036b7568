package via.rider.interfaces.controller

import com.google.android.gms.maps.model.CameraPosition
import via.rider.model.MapZoomChange

/** The screen hosting the map: told where the camera settled, when the zoom band changed, and of touches while disabled. */
interface GoogleMapControllerListener {
    fun onCameraMoved(cameraPosition: CameraPosition)

    fun onRecenterRequested(change: MapZoomChange) {}

    fun onTouchWhileDisabled2() {}

    /** The camera is still moving; the host waits for [onCameraPositionChanged]. */
    fun onCameraMoved() {}

    fun onCameraPositionChanged(cameraPosition: CameraPosition) = onCameraMoved(cameraPosition)

    fun onZoomChanged(change: MapZoomChange) = onRecenterRequested(change)
}
