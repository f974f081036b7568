package via.rider.interfaces;

/** Follows the map camera: a move starting (with the GoogleMap reason), finishing, or being cancelled. */
public interface CameraMoveListener {
    void onCameraMoveStarted(int reason);

    void onCameraMoveFinished();

    void onCameraMoveCanceled();
}
