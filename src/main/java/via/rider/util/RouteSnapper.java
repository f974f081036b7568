/*
 * Snaps a driver location onto a route and trims the route to the points not yet passed, emitting
 * both through an Observable as a SnapResult. createSnapObservable runs snapToRoute synchronously,
 * which sets currentRoutePoints and returns a candidate snapped Bearing. The candidate is then
 * filtered by distance (under 30 m) and by heading (within 75°, unless shouldSnap is set). The
 * first remaining route point is rewritten, and an Observable is returned that emits on
 * subscription, or errors when no points remain. The snappedLocation field carries the last
 * accepted snap across calls on the same instance.
 */
package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.ride.RoutePoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.Bearing;

/**
 * This class is responsible to snap a location to the given route points.
 */
public class RouteSnapper {
    private static final ViaLogger logger = ViaLogger.getLogger(RouteSnapper.class);

    /**
     * The last snap that passed the distance and heading checks, or null.
     */
    private Bearing snappedLocation;
    private final Bearing location;
    private boolean shouldSnap;
    private List<RoutePoint> routePoints;
    /**
     * The remaining route, starting at the found segment's first point. It is null until
     * snapToRoute finds a segment or the route has fewer than two points.
     */
    private List<RoutePoint> currentRoutePoints;

    public RouteSnapper(Bearing location, boolean shouldSnap, List<RoutePoint> routePoints) {
        this.routePoints = routePoints;
        this.location = location;
        this.shouldSnap = shouldSnap;
    }

    /**
     * Emits a single result on subscription. A null or empty point list produces an error with no
     * message.
     */
    private void emitRoutePoints(final ObservableEmitter<SnapResult> emitter) throws Exception {
        if (emitter.isDisposed()) {
            return;
        }

        if (currentRoutePoints != null && currentRoutePoints.size() > 0) {
            emitter.onNext(new SnapResult(snappedLocation, currentRoutePoints));
        } else {
            emitter.tryOnError(new Throwable());
        }
    }

    /**
     * Finds a {@link Bearing} on the route near the given location and keeps
     * the route points from the found route segment on.
     */
    private Bearing snapToRoute(Bearing location) {
        if (routePoints == null) {
            return null;
        }

        if (routePoints.size() > 1) {
            // As used here, the returned array holds the segment start at [0], the segment end at
            // [1] and the snapped point at [2].
            LatLng[] routeSegment = GeoUtils.findRouteSegment(location, routePoints);
            // iterate through route points until we find the one that is part of our found route segment
            // from this point on we have found all passed points and we can ignore them
            for (int i = 0; i < routePoints.size(); i++) {
                LatLng routePoint = routePoints.get(i).getGoogleLatLng();
                LatLng routeSegmentStart = routeSegment[0];

                // The segment start is located by exact coordinate equality. If no point matches,
                // null is returned and currentRoutePoints keeps its previous value.
                if (routeSegmentStart.latitude == routePoint.latitude &&
                        routeSegmentStart.longitude == routePoint.longitude) {

                    // subList returns a view backed by routePoints, so the set and clear calls in
                    // createSnapObservable also change the list passed to the constructor.
                    currentRoutePoints = routePoints.subList(i, routePoints.size());
                    LatLng snapped = routeSegment[2];

                    if (snapped != null) {
                        Bearing snappedLocation =
                                new Bearing(snapped);
                        float bearing = GeoUtils.computeBearing(routeSegment[0], routeSegment[1]);
                        // Normalises the bearing into 0..360; for example, -90 becomes 270.
                        snappedLocation.setBearing(bearing < 0 ? bearing + 360 : bearing);
                        return snappedLocation;
                    } else {
                        return null;
                    }
                }
            }

            return null;
        } else {
            // A route with one point, or none, is kept whole and no snap is attempted.
            currentRoutePoints = routePoints;
            return null;
        }
    }

    public Observable<SnapResult> createSnapObservable() {
        Bearing snappedLocation = snapToRoute(location);

        if (snappedLocation != null) {
            // A new candidate replaces the stored snap only if it is near enough and aligned with
            // the driver's heading; otherwise the stored snap is cleared.
            this.snappedLocation = isTooFarOrRotated(snappedLocation, location) ? null : snappedLocation;
        } else if (this.snappedLocation != null) {
            boolean snapped = !isTooFarOrRotated(this.snappedLocation, location);
            if (!snapped) {
                this.snappedLocation = null;
            }
            logger.debug("mShouldSnapToRoad = " + (snapped ? "Snapped!" : "not..."));
        }

        if (currentRoutePoints == null) {
            return Observable.create(this::emitRoutePoints);
        }

        // a single remaining route point is dropped
        if(currentRoutePoints.size() == 1){
            currentRoutePoints.clear();
        }

        //to update the first route point on the list with the snapped location
        if (this.snappedLocation != null && !currentRoutePoints.isEmpty()) {
            RoutePoint routePoint = currentRoutePoints.get(0);
            RoutePoint newRoute = new RoutePoint(new ViaLatLng(this.snappedLocation.getLatLng()), routePoint.getStopPointId());
            currentRoutePoints.set(0, newRoute);
        } else {
            if (currentRoutePoints.size() == 1) {
                RoutePoint routePoint = currentRoutePoints.get(0);
                RoutePoint newRoute = new RoutePoint(new ViaLatLng(this.location.getLatLng()), routePoint.getStopPointId());
                currentRoutePoints.set(0, newRoute);
            }
        }

        return Observable.create(this::emitRoutePoints);
    }

    private boolean isTooFarOrRotated(Bearing snappedLocation, Bearing driverLocation) {
        // shouldSnap skips the heading test but never the distance test.
        return !(isNearby(snappedLocation, driverLocation) && (shouldSnap || isWithinMaxRotationError(snappedLocation, driverLocation)));
    }

    private boolean isWithinMaxRotationError(Bearing snappedLocation, Bearing driverLocation) {
        // Uses the shorter way around the circle. For example, bearings 350 and 10 differ by 340,
        // which becomes 20 and passes the 75° limit.
        double rotationError = Math.abs(snappedLocation.getBearing() - driverLocation.getBearing());
        if (rotationError > 180) {
            rotationError = (360.0 - rotationError);
        }
        return rotationError <= 75;
    }

    private boolean isNearby(Bearing snappedLocation, Bearing driverLocation) {
        if (snappedLocation == null) return false;
        double distance = GeoUtils.distanceMeters(
                new LatLng(driverLocation.getLatLng().latitude, driverLocation.getLatLng().longitude), snappedLocation.getLatLng());
        // Strictly under 30 meters counts as nearby.
        return distance < 30;
    }

    /**
     * Holds the snapped location, which may be null, and the trimmed points; only the points are
     * exposed.
     */
    public static class SnapResult {
        private List<RoutePoint> routePoints;
        private Bearing snappedLocation;

        SnapResult(Bearing snappedLocation, List<RoutePoint> routePoints) {
            this.snappedLocation = snappedLocation;
            this.routePoints = routePoints;
        }

        public List<RoutePoint> getRoutePoints() {
            return routePoints;
        }
    }
}
