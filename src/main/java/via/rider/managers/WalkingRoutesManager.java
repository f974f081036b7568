/*
 * Fetches walking routes to the pickup and from the dropoff, and publishes each as LiveData. Each
 * side allows one request in flight; a new request while one is pending is ignored. Clearing a
 * route records the time, and a response whose RouteLocations timestamp is not later than that
 * time is discarded. A failed request clears that side's route, and an AuthError triggers logout
 * through AuthErrorHandler.
 */
package via.rider.managers;

import androidx.lifecycle.MutableLiveData;

import via.rider.activities.AuthErrorHandler;
import via.rider.activities.RiderActivity;
import via.rider.frontend.entity.location.RouteLocations;
import via.rider.frontend.error.AuthError;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.RouteData;
import via.rider.repository.WalkingDirectionsRepository;

public class WalkingRoutesManager {

    protected static final ViaLogger logger = ViaLogger.getLogger(WalkingRoutesManager.class);

    /**
     * Set when a dropoff request is sent and reset by either callback; while it is true,
     * requestDropoffRoute returns without doing anything.
     */
    private boolean dropoffRequestPending;

    private boolean pickupRequestPending;

    // Times the routes were last cleared; routes requested before then are ignored.
    private long pickupClearedAt;
    private long dropoffClearedAt;

    private WalkingDirectionsRepository walkingDirectionsRepository = new WalkingDirectionsRepository();

    /**
     * Set and read only through setEnabled and isEnabled; the request methods don't check it.
     */
    private boolean enabled = false;

    private MutableLiveData<RouteData> pickupRoute = new MutableLiveData<>();
    private MutableLiveData<RouteData> dropoffRoute = new MutableLiveData<>();

    private void onDropoffRouteReceived(RouteLocations tupled, RouteData response) {
        // The comparison is strict. For example, a route requested at 1000 and cleared at 1500 is
        // dropped when it arrives, and so is one stamped exactly 1500.
        if (tupled.getTimestamp() > this.dropoffClearedAt) {
            dropoffRoute.setValue(response);
        }
        dropoffRequestPending = false;
    }

    private void onDropoffRouteError(RiderActivity activity, APIError error) {
        // Clearing first also moves dropoffClearedAt forward, so any late success for an older
        // request is ignored.
        clearDropoffRoute();
        dropoffRequestPending = false;
        if (error instanceof AuthError) {
            // Only auth errors log the rider out; other errors just leave the route empty.
            AuthErrorHandler.handleLogout(activity, ((AuthError) error));
        }
    }

    private void onPickupRouteReceived(RouteLocations tupled, RouteData response) {
        if (tupled.getTimestamp() > this.pickupClearedAt) {
            pickupRoute.setValue(response);
        }
        pickupRequestPending = false;
    }

    private void onPickupRouteError(RiderActivity activity, APIError error) {
        clearPickupRoute();
        pickupRequestPending = false;
        if (error instanceof AuthError) {
            AuthErrorHandler.handleLogout(activity, ((AuthError) error));
        }
    }

    public void clearDropoffRoute() {
        logger.debug("Dropoff Walking Route Clear Request");
        this.dropoffClearedAt = System.currentTimeMillis();
        this.dropoffRoute.setValue(null);
    }

    public void clearPickupRoute() {
        logger.debug("Pickup Walking Route Clear Request");
        this.pickupClearedAt = System.currentTimeMillis();
        this.pickupRoute.setValue(null);
    }

    public MutableLiveData<RouteData> getDropoffRoute() {
        return this.dropoffRoute;
    }

    public MutableLiveData<RouteData> getPickupRoute() {
        return this.pickupRoute;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void requestDropoffRoute(RiderActivity activity, RouteLocations tupled) {
        // A request made while another is pending is dropped, not queued, so the caller must ask
        // again after the response arrives.
        if (this.dropoffRequestPending) {
            return;
        }
        this.dropoffRequestPending = true;
        this.walkingDirectionsRepository.getWalkingDirections(activity, tupled, (response) -> {
                onDropoffRouteReceived(tupled, response);
            },
            (error) -> {
                onDropoffRouteError(activity, error);
            });
    }

    public void requestPickupRoute(RiderActivity activity, RouteLocations tupled) {
        // Same single-flight rule as the dropoff side, tracked by a separate flag so that both
        // sides can load at once.
        if (this.pickupRequestPending) {
            return;
        }
        this.pickupRequestPending = true;
        this.walkingDirectionsRepository.getWalkingDirections(activity, tupled, (response) -> {
                onPickupRouteReceived(tupled, response);
            },
            (error) -> {
                onPickupRouteError(activity, error);
            });
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }
}
