package via.rider.controllers;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import via.rider.AppComponent;
import via.rider.ViaRiderApplication;
import via.rider.components.components.LazyViewStub;
import via.rider.components.map.InRideView;
import via.rider.eventbus.event.InfoWindowEvent;
import via.rider.eventbus.event.RideStartedEvent;
import via.rider.eventbus.event.ViewVisibilityEvent;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.heartbeat.model.HeartbeatInfo;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.controller.HeartbeatListener;

/**
 * A controller responsible for displaying views relevant to when a ride is in progress.
 */
public class InRideController extends ViewStubController<InRideView> implements HeartbeatListener {

    /**
     * A reference to the {@link ViaLogger} instance for the {@link InRideController} class.
     */
    protected static final ViaLogger logger = ViaLogger.getLogger(InRideController.class);

    /**
     * Holds the ride's assigned {@link RideSupplier}.
     */
    protected RideSupplier rideSupplier;

    /**
     * Whether to hide the {@code InRideController} when changing to {@link HeartbeatListener#onRideStatusUpdate(HeartbeatInfo, boolean)}
     * {@link RideStatus#NO_SHOW} or {@link RideStatus#CANCELLED} or {@link RideStatus#PICKUP_MISSED}.
     */
    private boolean shouldHideOnEnd;

    /**
     * Whether in-ride support is enabled.
     */
    private boolean inRideSupportEnabled = true;

    /**
     * The card heartbeat service
     */
    private HeartbeatInfoRepository heartbeatService;

    /**
     * Width of the default display in pixels, read once at construction.
     */
    protected int screenWidth;

    /**
     * Initializes a new instance of the {@link InRideController} class.
     *
     * @param viewStub The actual view wrapped by the {@link InRideController} instance.
     */
    public InRideController(@NonNull LazyViewStub<InRideView> viewStub) {
        super(viewStub);
        this.heartbeatService = AppComponent.getInstance().getHeartBeatHandler();
        final Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        final Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
    }

    private void showRideInProgress(RideInfo rideInfo) {
        if (rideInfo != null) {
            // RideStartedEvent is posted only on the hidden-to-visible change, so repeated BOARDED
            // updates do not repeat it. The info window event is posted on every call with ride
            // info, and a null rideInfo does nothing.
            if (!isViewVisible()) {
                showView();
                postEvent(new RideStartedEvent());
            }
            postEvent(new InfoWindowEvent(false));
        }
    }

    @Override
    public void onRideStatusUpdate(@NonNull HeartbeatInfo card, boolean shouldHideOnEnd) {
        // The hide-on-end flag applies only to this update. It is cleared to false at the end of
        // the method.
        this.shouldHideOnEnd = shouldHideOnEnd;

        // In-ride support is disabled only while the ride status is BOARDED. Any other status,
        // including null, enables it.
        if (card.getRideStatus() == RideStatus.BOARDED) {
            inRideSupportEnabled = false;
        } else {
            inRideSupportEnabled = true;
        }

        rideSupplier = card.getRideSupplier();
        getView().setTripSupportButtonConfig(card.getTripSupport());

        // While a driver is still being searched for, or none is available, the status switch is
        // skipped. The support flag, supplier and trip support config are still updated above.
        if (card.getPendingRideStatus() == RideStatus.SEARCHING_FOR_DRIVER || card.getPendingRideStatus() == RideStatus.NO_AVAILABLE_DRIVER) {
            // Nothing to do

        } else if (card.getRideStatus() != null) {
            switch (card.getRideStatus()) {
                case BOARDED:
                    showRideInProgress(card.getRideInfo());
                    getView().setInRideSupportButtonVisibility(View.GONE);
                    break;
                case NO_SHOW:
                case CANCELLED:
                case PICKUP_MISSED:
                    // The view is hidden on NO_SHOW, CANCELLED and PICKUP_MISSED only when the
                    // caller asked for it.
                    if (this.shouldHideOnEnd) {
                        hideView();
                    }
                    break;
                default:
                    break;
            }
        }

        this.shouldHideOnEnd = false;
    }

    /**
     * Whether the {@link InRideController} listens to {@link EventBus} event.
     *
     * @return True if the {@link InRideController} listens to {@link EventBus} event, false otherwise.
     */
    @Override
    protected boolean usesEventBus() {
        // This controller never registers on the event bus, so register and refresh calls do
        // nothing for it.
        return false;
    }

    @Override
    public boolean isEnabled() {
        // Reports the in-ride support flag instead of the base class flag, so
        // BaseViewController.setEnabled has no effect on the result.
        return inRideSupportEnabled;
    }

    @Override
    public void hideView() {
        // The keyboard is hidden only when the view is currently visible. getView must be non-null
        // here, because the trip support button is set unchecked.
        if (isViewVisible()) {
            KeyboardUtils.hideKeyboard(getView().getContext());
        }
        getView().setTripSupportButtonVisibility(View.GONE);

        super.hideView();
        ViaRiderApplication.getInstance().getEventBus().post(new ViewVisibilityEvent(false));
        getView().onViewHidden();
    }

    @Override
    public void showView() {
        super.showView();
        ViaRiderApplication.getInstance().getEventBus().post(new ViewVisibilityEvent(true));
        // Trip support is read again from the heartbeat repository on every show, so the button
        // reflects the latest heartbeat.
        final TripSupport tripSupport = heartbeatService.getHeartbeatInfo().getTripSupport();
        getView().setTripSupportButtonConfig(tripSupport);
    }

    /**
     * Forgets the ride this controller showed (its supplier, the support flag of a boarded ride)
     * and hides the in-ride view.
     */
    public void clearRideState() {
        rideSupplier = null;
        inRideSupportEnabled = true;
        hideView();
    }

    public void setInRideSupportEnabled(boolean inRideSupportEnabled) {
        this.inRideSupportEnabled = inRideSupportEnabled;
    }

}
