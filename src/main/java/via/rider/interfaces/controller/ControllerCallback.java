package via.rider.interfaces.controller;

/** Called once a controller has finished what it was asked to do. */
@FunctionalInterface
public interface ControllerCallback {
    void onComplete();
}
