package via.rider.interfaces;

/** Called once a camera animation has finished. */
@FunctionalInterface
public interface CameraCallback {
    void onComplete();
}
