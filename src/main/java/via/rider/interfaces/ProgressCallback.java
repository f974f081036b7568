package via.rider.interfaces;

/** Brackets a piece of work so that a progress indicator can be shown meanwhile. */
public interface ProgressCallback {
    void onStart();

    void onFinish();
}
