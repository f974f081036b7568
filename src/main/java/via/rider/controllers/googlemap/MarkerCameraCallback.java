/*
 * Finishes the marker-click camera animation: a cancel only posts CHANGE_FINISHED, while a finish
 * also publishes a camera change tagged with the marker title, posts the marker to the bus, and
 * makes the controller skip its next idle report.
 */
package via.rider.controllers.googlemap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import via.rider.eventbus.event.CameraStateEvent;

class MarkerCameraCallback implements GoogleMap.CancelableCallback {

    final MapCameraController mapCameraController;
    final Marker marker;

    MarkerCameraCallback(MapCameraController mapController, Marker marker) {
        this.mapCameraController = mapController;
        this.marker = marker;
    }

    @Override
    public void onCancel() {
        mapCameraController.registerWithBus(CameraStateEvent.CHANGE_FINISHED);
    }

    @Override
    public void onFinish() {
        MapCameraController.notifyCameraChange(mapCameraController, false, marker.getTitle());
        mapCameraController.registerWithBus(CameraStateEvent.CHANGE_FINISHED);
        mapCameraController.registerWithBus(marker);
        MapCameraController.setAnimating(mapCameraController, true);
    }
}
