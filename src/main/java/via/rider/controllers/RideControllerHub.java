/*
 * Fans lifecycle and ride callbacks out to the controllers registered with it. Controllers are
 * keyed by simple class name, so adding a second controller of the same class replaces the first.
 * Each callback goes only to controllers that implement the matching listener interface, in the
 * map's unspecified iteration order. hideAllViews hides enabled view controllers, skipping those
 * marked AlwaysVisibleController.
 */
package via.rider.controllers;

import java.util.HashMap;
import java.util.Map;

import via.rider.features.heartbeat.model.HeartbeatInfo;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.controller.BookRideFlowListener;
import via.rider.interfaces.controller.CancellationDetailsListener;
import via.rider.interfaces.controller.HeartbeatListener;
import via.rider.interfaces.controller.RideErrorListener;

public class RideControllerHub implements BookRideFlowListener, HeartbeatListener, CancellationDetailsListener, RideErrorListener {
    private static final ViaLogger logger = ViaLogger.getLogger(RideControllerHub.class);

    /**
     * Two classes in different packages that share a simple name would also share one key.
     */
    protected Map<String, EventBusController> controllers = new HashMap<>();

    public void addController(EventBusController controller) {
        logger.debug("Adding new controller: " + controller.getClass().getName());
        this.controllers.put(controller.getClass().getSimpleName(), controller);
    }

    public void hideAllViews() {
        logger.debug("RideViews: hide all views");
        for (EventBusController controller: controllers.values()) {
            // AlwaysVisibleController instances are never hidden here, and other view controllers
            // are hidden only when isEnabled() is true.
            if (controller instanceof BaseViewController && !(controller instanceof AlwaysVisibleController)) {
                BaseViewController viewController = (BaseViewController)controller;
                logger.debug("RideViews: an attempt to hide " + viewController.getClass().getCanonicalName() + " canHide = " + viewController.isEnabled());
                if (viewController.isEnabled()) {
                    viewController.hideView();
                }
            }
        }
    }

    /**
     * Each controller leaves the event bus on pause and rejoins through refreshEventBus in
     * dispatchResume, so the two calls go in pairs.
     */
    public void dispatchPause() {
        for (EventBusController controller: this.controllers.values()) {
            controller.unregisterEventBus();
        }
    }

    public void dispatchResume() {
        for (EventBusController controller: this.controllers.values()) {
            controller.refreshEventBus();
        }
    }

    /**
     * Forwarded to every registered BookRideFlowListener; controllers that don't implement it are
     * skipped.
     */
    @Override
    public void notifyRideCancelled(CancelRideResponse cancelRideResponse) {
        for (EventBusController controller: this.controllers.values()) {
            if (controller instanceof BookRideFlowListener) {
                ((BookRideFlowListener)controller).notifyRideCancelled(cancelRideResponse);
            }
        }
    }

    @Override
    public void onRideFailure(APIError apiError) {
        for (EventBusController controller: this.controllers.values()) {
            if (controller instanceof BookRideFlowListener) {
                ((BookRideFlowListener)controller).onRideFailure(apiError);
            }
        }
    }

    /**
     * byPush is passed through unchanged to each HeartbeatListener.
     */
    @Override
    public void onHeartbeat(HeartbeatInfo heartbeatInfo, boolean byPush) {
        for (EventBusController controller: this.controllers.values()) {
            if (controller instanceof HeartbeatListener) {
                ((HeartbeatListener)controller).onHeartbeat(heartbeatInfo, byPush);
            }
        }
    }

    @Override
    public void onCancellationDetails(GetCancellationDetailsResponse cancellationDetailsResponse) {
        // Both cancellation callbacks reach only controllers implementing
        // CancellationDetailsListener.
        for (EventBusController controller: this.controllers.values()) {
            if (controller instanceof CancellationDetailsListener) {
                ((CancellationDetailsListener)controller).onCancellationDetails(cancellationDetailsResponse);
            }
        }
    }

    @Override
    public void onCancellationError(APIError apiError) {
        for (EventBusController controller: this.controllers.values()) {
            if (controller instanceof CancellationDetailsListener) {
                ((CancellationDetailsListener)controller).onCancellationError(apiError);
            }
        }
    }

    /**
     * Goes only to RideErrorListener controllers, separately from onRideFailure, which goes to
     * BookRideFlowListener ones.
     */
    @Override
    public void onRideError(APIError apiError) {
        for (EventBusController controller: this.controllers.values()) {
            if (controller instanceof RideErrorListener) {
                ((RideErrorListener)controller).onRideError(apiError);
            }
        }
    }
}
