/*
 * Draws dotted walking paths on the Google map from a directions response, one for the pickup walk
 * and one for the dropoff walk, and keeps each leg's polyline and route. A draw builds a
 * WalkingRouteDrawer with a criteria object. The drawer turns the first leg's steps into points
 * and measures their length. It clears the old path through the callbacks set in bindCallbacks and
 * draws only when the length and the heartbeat ride status pass the criteria. bindCallbacks must
 * run before any draw or clear, since both use its listener. A nested location listener reports
 * only large moves.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.analytics.events.EventType;
import via.rider.AppComponent;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.directions.Leg;
import via.rider.frontend.entity.directions.Route;
import via.rider.frontend.entity.directions.Step;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.controller.RouteActionCallbacks;
import via.rider.interfaces.controller.RouteEventCallbacks;
import via.rider.model.RouteData;

public class WalkingDirectionsController extends BaseMapController{
    /**
     * Polyline currently on the map for the dropoff walk, with its route in dropoffRoute; both are
     * null when nothing is shown.
     */
    private Polyline dropoffPolyline;
    private RouteData dropoffRoute;
    private Polyline pickupPolyline;
    private RouteData pickupRoute;
    private RouteActionCallbacks routeListener;
    private RouteEventCallbacks dropoffCallbacks;
    private RouteEventCallbacks pickupCallbacks;
    /**
     * Source of the current ride status that gates every draw.
     */
    private HeartbeatInfoRepository heartbeat = AppComponent.getInstance().getHeartBeatHandler();

    WalkingDirectionsController(@NonNull Activity activity, @NonNull GoogleMap map) {
        super(activity, map);
    }

    /**
     * Removes the dropoff polyline if present, resets both dropoff fields and tells the listener
     * even when nothing was drawn.
     */
    private void clearDropoffRoute() {
        if (dropoffPolyline != null) {
            LOGGER.debug("Dropoff Walking Route Cleared");
            dropoffPolyline.remove();
        }
        dropoffPolyline = null;
        dropoffRoute = null;
        routeListener.onDropoffCleared();

    }

    private void clearPickupRoute() {
        if (pickupPolyline != null) {
            LOGGER.debug("Pickup Walking Route Cleared");
            pickupPolyline.remove();
        }
        pickupPolyline = null;
        pickupRoute = null;
        routeListener.onPickupCleared();
    }

    /**
     * Builds two callback sets. The one stored in dropoffCallbacks updates the pickup fields and
     * asks for pickup, and drawPickupRoute passes it. The one stored in pickupCallbacks updates
     * the dropoff fields and forwards the start point, and drawDropoffRoute passes it. Each draw
     * therefore changes only its own leg's state.
     */
    void bindCallbacks(@NonNull WalkingRouteDrawer.RouteDrawCallback callback,
                       @NonNull RouteActionCallbacks routeListener) {
        this.routeListener = routeListener;
        this.dropoffCallbacks = new RouteEventCallbacks() {
            @Override
            public void onDrawComplete() {
                callback.onComplete();
            }

            @Override
            public void onStartPoint(@Nullable LatLng startPoint) {
                // The start point is ignored here; only the dropoff side forwards it.
                WalkingDirectionsController.this.routeListener.onPickupRequested();
            }

            @Override
            public void clearRoute() {
                clearPickupRoute();
            }

            @Override
            public void setPolyline(Polyline polyline) {
                pickupPolyline = polyline;
            }

            @Override
            public void setRoute(RouteData route) {
                pickupRoute = route;
            }
        };

        this.pickupCallbacks = new RouteEventCallbacks() {
            @Override
            public void onDrawComplete() {
                callback.onComplete();
            }

            @Override
            public void onStartPoint(@Nullable LatLng startPoint) {
                WalkingDirectionsController.this.routeListener.onDropoffRequested(startPoint);
            }

            @Override
            public void clearRoute() {
                clearDropoffRoute();
            }

            @Override
            public void setPolyline(Polyline polyline) {
                dropoffPolyline = polyline;
            }

            @Override
            public void setRoute(RouteData route) {
                dropoffRoute = route;
            }
        };
    }

    /**
     * Returns true when no dropoff path is shown, so a caller always redraws after a cleared or
     * rejected route; otherwise it compares the stored destination with the given one by equals.
     */
    public boolean isDestinationChanged(LatLng destination) {
        //route is empty or null - destination have changed
        if (dropoffPolyline == null) {
            return true;
        }

        //dropoffRoute is null - destination changed
        if (dropoffRoute == null) {
            return true;
        }

        return !dropoffRoute.getDestination().equals(destination);
    }

    /**
     * A null route clears the dropoff path. shouldNotify becomes the criteria's enabled flag, so
     * false always leaves the path cleared without drawing.
     */
    void drawDropoffRoute(RouteData data, boolean shouldNotify) {
        if (data == null) {
            clearDropoffRoute();
            return;
        }

        // Only reported in analytics; the range check itself lives in DropoffRouteCriteria.
        double theresholdDistance = 30;
        WalkingRouteDrawer drawer = new WalkingRouteDrawer(
                activity, map, new DropoffRouteCriteria(shouldNotify), heartbeat) {
            @Override
            public void onRouteDrawn(RouteData data, List<LatLng> stepPolyline) {
                // Reads distance after drawRoute has set it, since onRouteDrawn runs at the end of
                // drawRoute.
                Map<String, String> parameters = new HashMap<String, String>() {{
                    put("distance_meters", String.valueOf(distance));
                    put("threshold_distance", String.valueOf(theresholdDistance));
                }};

                AnalyticsEntryPoint.get().analyticsTracker().track(
                        new LegacyAnalyticsEvent("walk_to_destination_impression", EventType.Other, parameters));
            }
        };
        drawer.drawRoute(data, pickupCallbacks);
    }

    void drawPickupRoute(RouteData data) {
        if (data == null) {
            clearPickupRoute();
            return;
        }

        // Pickup draws take no further action once drawn.
        WalkingRouteDrawer drawer = new WalkingRouteDrawer(activity, map, new PickupRouteCriteria(), heartbeat) {
            @Override
            public void onRouteDrawn(RouteData data, List<LatLng> stepPolyline) { }
        };
        drawer.drawRoute(data, dropoffCallbacks);
    }

    public static abstract class WalkingRouteDrawer {
        protected static final ViaLogger logger = ViaLogger.getLogger(WalkingRouteDrawer.class);
        /**
         * Dots separated by 7-pixel gaps give the walking line its dotted look.
         */
        private static final List<PatternItem> PATTERN = Arrays.asList(new Dot(), new Gap(7));

        private final GoogleMap map;

        protected final Context context;

        private final RouteCriteria criteria;
        private final HeartbeatInfoRepository heartbeat;

        /**
         * Length in meters of the last computed path, set by drawRoute before onRouteDrawn runs
         * and visible to subclasses.
         */
        protected double distance;

        WalkingRouteDrawer(@NonNull Context context, @NonNull GoogleMap map,
                           @NonNull RouteCriteria criteria, @NonNull HeartbeatInfoRepository heartbeat) {
            this.context = context;
            this.map = map;
            this.criteria = criteria;
            this.heartbeat = heartbeat;
        }

        /**
         * Fallback geometry: the start of each non-null step plus the end of the last step. For
         * steps A→B, B→C, C→D it yields A, B, C, D; a null last step drops the final end point.
         */
        private static List<LatLng> getStepStartAndEndPoints(@NonNull List<Step> steps) {
            List<LatLng> result = new ArrayList<>();
            for (Step step : steps) {
                if (step != null) {
                    ViaLatLng currentStepStartPoint = step.getStartLoc();
                    result.add(new LatLng(currentStepStartPoint.getLat(), currentStepStartPoint.getLng()));
                }
            }
            //Handle last polyline end point
            if (!steps.isEmpty() && steps.get(steps.size() - 1) != null) {
                ViaLatLng endPoint = steps.get(steps.size() - 1).getEndLoc();
                result.add(new LatLng(endPoint.getLat(), endPoint.getLng()));
            }

            return result;
        }

        /**
         * Concatenates the decoded points of each step that has a non-empty encoded polyline, in
         * step order; steps without one are skipped, not bridged.
         */
        private static List<LatLng> decodeStepPolylines(@NonNull List<Step> steps) {
            List<LatLng> result = new ArrayList<>();
            for (Step step : steps) {
                if (step != null && step.getEncodedPolyline() != null
                        && !TextUtils.isEmpty(step.getEncodedPolyline().getPoints())) {
                    //Decode current polyline
                    List<LatLng> currentStepPolyline = PolyUtil.decode(step.getEncodedPolyline().getPoints());
                    //Add current polyline
                    result.addAll(currentStepPolyline);
                }
            }

            return result;
        }

        private static Polyline addRoutePolyline(Context context, GoogleMap map, List<LatLng> points) {
            return map.addPolyline(new PolylineOptions()
                    .pattern(PATTERN)
                    .addAll(points)
                    .visible(true)
                    .color(ContextCompat.getColor(context, R.color.color_grey60))
                    .width(context.getResources().getDimension(R.dimen.polyline_width))
                    .zIndex(1));
        }

        /**
         * Uses only the first route's first leg; returns an empty list when routes or legs are
         * null, empty, or start with null.
         */
        private static List<Step> extractSteps(@NonNull GoogleDirectionsResponse response) {
            List<Step> steps = new ArrayList<>();
            List<Route> body = response.getRoutes();
            if (body == null || body.isEmpty()) {
                return steps;
            }

            Route firstRoute = body.get(0);
            if (firstRoute == null) {
                return steps;
            }

            List<Leg> firstLegs = firstRoute.getLegs();
            if (firstLegs == null || firstLegs.isEmpty()) {
                return steps;
            }

            Leg firstLeg = firstLegs.get(0);
            if (firstLeg == null) {
                return steps;
            }

            return firstLeg.getSteps();
        }

        /**
         * All three must hold: the criteria is enabled, the length is within its range, and the
         * heartbeat ride status equals the criteria status (ACCEPTED for pickup, BOARDED for
         * dropoff).
         */
        private boolean isRouteAcceptable(double distance) {
            return criteria.isEnabled() && criteria.isWithinRange(distance) &&
                    this.heartbeat.getHeartbeatInfo().getRideStatus() == criteria.getStatus();
        }

        void drawRoute(@NonNull RouteData data, @NonNull RouteEventCallbacks routeCallbacks) {
            final List<Step> steps = extractSteps(data.getDirectionsResponse());

            List<LatLng> polyline;
            polyline = decodeStepPolylines(steps);

            // No encoded polylines: connect the step start points and the last step's end point.
            if (polyline.isEmpty()) {
                polyline = getStepStartAndEndPoints(steps);
            }

            // Sum of geodesic segment lengths in meters; an empty or single-point list gives 0,
            // which fails both ranges.
            distance = SphericalUtil.computeLength(polyline);
            logger.debug("Walking path: length = " + distance);

            // Completion and clearing happen before the check, so the previous path is removed and
            // the caller is notified even when the new route is rejected.
            routeCallbacks.onDrawComplete();
            routeCallbacks.clearRoute();

            if (!isRouteAcceptable(distance) || polyline.isEmpty()) {
                logger.debug("Clear walking path polyline");
                return;
            }
            // Stores the route and the new polyline through the callbacks, so isDestinationChanged
            // and the clear methods see them.
            routeCallbacks.setRoute(data);
            routeCallbacks.setPolyline(addRoutePolyline(context, map, polyline));

            if (!polyline.isEmpty()) {
                // Passes the path's first point, the start of the first step.
                routeCallbacks.onStartPoint(polyline.get(0));
            } else {
                routeCallbacks.onStartPoint(null);
            }
            onRouteDrawn(data, polyline);
        }

        /**
         * Runs only after a successful draw, with distance already set.
         */
        public abstract void onRouteDrawn(RouteData data, List<LatLng> stepPolyline);

        public interface RouteDrawCallback {
            void onComplete();
        }
    }

    /**
     * Decides, per leg, whether a measured walking length may be drawn and under which ride
     * status.
     */
    public interface RouteCriteria {
        boolean isEnabled();

        boolean isWithinRange(double distance);

        RideStatus getStatus();
    }

    public static final class PickupRouteCriteria implements RouteCriteria {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isWithinRange(double distance) {
            // Inclusive range of 10 to 1000 meters: 10 and 1000 pass, while 9.9 and 1000.1 fail.
            return distance <= 1000 && distance >= 10;
        }

        @Override
        public RideStatus getStatus() {
            return RideStatus.ACCEPTED;
        }
    }

    public static final class DropoffRouteCriteria implements RouteCriteria {
        private final boolean enabled;

        public DropoffRouteCriteria(boolean shouldNotify) {
            enabled = shouldNotify;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean isWithinRange(double distance) {
            // Strictly above 30 meters, so a 30-meter walk is not drawn.
            return distance > 30;
        }

        @Override
        public RideStatus getStatus() {
            return RideStatus.BOARDED;
        }
    }

    /**
     * Passes location updates on only after the device has clearly moved away from the last
     * reported point.
     */
    public static abstract class LocationMovementListener implements LocationListener {
        private static final ViaLogger LOGGER = ViaLogger.getLogger(LocationMovementListener.class);
        /**
         * Reference point for movement. It moves only when a move is reported, so small steps add
         * up until they cross the threshold.
         */
        private Location lastLocation;

        private boolean isMovedBeyondThreshold(@NonNull Location location) {
            double dist = SphericalUtil
                    .computeDistanceBetween(toLatLng(location), toLatLng(lastLocation));
            LOGGER.debug("Walking map: location updates: distance = " + dist +
                    "; accuracy = " + location.getAccuracy());

            // Subtracts the reported accuracy so GPS noise does not count as movement: 70 m apart
            // with 15 m accuracy gives 55 and passes, while 25 m accuracy gives 45 and does not.
            return (dist - location.getAccuracy()) >= 50;
        }

        protected LatLng toLatLng(@NonNull Location location) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onLocationChanged(Location location) {
            LOGGER.debug("Walking map: location updates: onLocationChanged(" + location + ")");
            if (location == null) {
                return;
            }

            // The first fix only sets the reference point and is never reported.
            if (lastLocation == null) {
                lastLocation = location;
                return;
            }

            if (isMovedBeyondThreshold(location)) {
                LOGGER.debug("Walking map: update new location = " + location);
                onSignificantMove(location);
                lastLocation = location;
            }
        }

        public abstract void onSignificantMove(Location newLocation);
    }
}
