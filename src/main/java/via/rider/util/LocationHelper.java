package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import via.rider.ViaRiderApplication;
import via.rider.controllers.googlemap.LocationUpdateCallback;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocationUtils;

/**
 * This class used to get a location fix.
 */
@Deprecated
public class LocationHelper {

    /**
     * The logger for this class.
     */
    protected static ViaLogger LOG = ViaLogger.getLogger(LocationHelper.class);
    /**
     * Created on the first getInstance call with the application context and kept for the life of
     * the process.
     */
    private static ViaLocationProvider instance;
    /**
     * The fields that help to calculate the current location.
     */
    protected FusedLocationProviderClient fusedClient;
    /**
     * Most recent fix from getLastLocation, a fallback update or a mock copy. It stays null until
     * one arrives and is pushed to consumers even while null.
     */
    protected Location lastLocation;

    /**
     * Returns the shared location provider instance, creating it on first use.
     *
     * @return The shared location provider instance.
     */
    public static ViaLocationProvider getInstance() {
        if (instance == null) {
            instance = new ViaLocationProvider(ViaRiderApplication.getInstance());
        }
        return instance;
    }

    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Consumers waiting for the fallback fix. A set, since a failed task asks for the same consumer twice.
     */
    private final Set<LocationConsumer> fallbackConsumers = new LinkedHashSet<>();

    /**
     * Cached, and rebuilt whenever a caller asks for a different interval, so each caller's
     * interval is used as both the requested and the fastest interval.
     */
    @NotNull
    private LocationRequest createLocationRequest(long interval) {
        if (locationRequest == null || locationRequest.getInterval() != interval) {
            locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setFastestInterval(interval)
                    .setInterval(interval);
        }
        return locationRequest;
    }

    /**
     * Stores the fix, tells every waiting consumer, then unregisters the fallback callback, so each
     * fallback request yields one fix.
     */
    private void onFallbackLocation(Context context, Location location) {
        lastLocation = location;
        LOG.debug("FusedLocationProviderClient.getLastLocation() has failed, fallback: " + lastLocation);
        for (LocationConsumer consumer : fallbackConsumers) notifyConsumer(consumer);
        fallbackConsumers.clear();
        removeUpdates(context, locationCallback);
    }

    /**
     * The complete listener is also attached, so a failed task reaches onLastLocationResult too.
     * startFallbackUpdates drops the earlier registration, so only one stays active.
     */
    private void onLastLocationFailed(@NonNull Context context, LocationConsumer consumer, @NonNull Exception e) {
        LOG.debug("FusedLocationProviderClient.getLastLocation() has failed");
        startFallbackUpdates(context, consumer);
    }

    /**
     * getResult throws when the task failed, which routes that case into the catch block. A null
     * result means no cached fix exists, so live updates are requested instead.
     */
    private void onLastLocationResult(LocationConsumer consumer, Context context, @NonNull Task<Location> task) {
        try {
            Location result = task.getResult();
            LOG.debug("FusedLocationProviderClient.getLastLocation() result: " + result);
            if (result != null) {
                lastLocation = result;
                notifyConsumer(consumer);
            } else {
                // Use fallback method to obtain location
                startFallbackUpdates(context, consumer);
            }
        } catch (Exception e) {
            LOG.warning("FusedLocationProviderClient.getLastLocation() thrown an exception", e);
            ViaRiderApplication.getInstance().getExceptionHandler().logException(e);
            // Use fallback method to obtain location
            startFallbackUpdates(context, consumer);
        }
    }

    /**
     * A null callback is a no-op.
     */
    private void removeUpdates(Context context, @Nullable LocationCallback callback) {
        if (callback != null) {
            getClient(context).removeLocationUpdates(callback);
        }
    }

    @SuppressLint("MissingPermission")
    private LocationCallback requestUpdates(Context context, long interval, LocationListener listener, boolean makeLoggable) {
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                listener.onLocationChanged(locationResult.getLastLocation());
            }
        };

        if (!makeLoggable) {
            return requestUpdates(context, interval, callback);
        } else {
            // Wrap the callback and register the wrapper instead.
            final LocationCallback locationUpdateCallback = new LocationUpdateCallback(callback);
            // Updates are delivered on the main thread.
            getClient(context).requestLocationUpdates(createLocationRequest(interval),
                    locationUpdateCallback,
                    Looper.getMainLooper());
            return locationUpdateCallback;
        }
    }

    private LocationCallback requestUpdates(Context context, long interval, LocationCallback callback) {
        getClient(context).requestLocationUpdates(createLocationRequest(interval),
                callback,
                Looper.getMainLooper());

        return callback;
    }

    /**
     * Removing the previous registration first keeps at most one fallback callback alive; the
     * consumers it was waiting for get the fix of the new one.
     */
    private void startFallbackUpdates(Context context, LocationConsumer consumer) {
        fallbackConsumers.add(consumer);
        if (locationCallback != null) {
            removeUpdates(context, locationCallback);
        }

        // Fallback updates are requested every five seconds.
        locationCallback = requestUpdates(
                context,
                5 * DateUtils.SECOND_IN_MILLIS,
                location -> onFallbackLocation(context, location),
                false
        );
    }

    /**
     * Dispatch is by consumer subtype. A null consumer, or one implementing only LocationConsumer,
     * receives nothing. The current lastLocation is passed even when it is null.
     */
    private void notifyConsumer(LocationConsumer consumer) {
        if (consumer != null) {
            if (consumer instanceof AndroidLocationConsumer) {
                consumer.accept(lastLocation);
            } else if (consumer instanceof LatLngConsumer) {
                consumer.accept(GeoUtils.locationToLatLng(lastLocation));
            } else if (consumer instanceof ViaLatLngConsumer) {
                consumer.accept(GeoUtils.locationToViaLatLng(lastLocation));
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLastLocation(Context context, LocationConsumer consumer) {
        if (!PermissionUtils.hasPermission(context, ViaPermission.Location)) {
            LOG.debug("FusedLocationProviderClient.getLastLocation() no permissions, location: " + lastLocation);
            notifyConsumer(consumer);
            return;
        }

        if (!LocationUtils.isLocationServicesEnabled(context)) {
            LOG.debug("FusedLocationProviderClient.getLastLocation() GPS is not enabled, location: " + lastLocation);
            notifyConsumer(consumer);
            return;
        }

        // Check mock location
        if (MockLocationHolder.isMockEnabled()) {
            // A copy, so later changes to the mock object do not alter lastLocation.
            lastLocation = new Location(MockLocationHolder.mockLocation);
            LOG.debug("FusedLocationProviderClient.getLastLocation() use mock location: " + lastLocation);
            notifyConsumer(consumer);
            return;
        }

        getClient(context).getLastLocation()
                .addOnFailureListener(e -> onLastLocationFailed(context, consumer, e))
                .addOnCompleteListener(result -> onLastLocationResult(consumer, context, result));
    }

    @NotNull
    protected FusedLocationProviderClient getClient(Context context) {
        // The client is built from the first context passed in and reused for all later calls.
        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
        }
        return fusedClient;
    }

    /**
     * Returns the last location, which was calculated.
     *
     * @return the lastLocation
     */
    public Location getLastLocation2() {
        // Returns the mock object itself, not the copy held in lastLocation.
        if (MockLocationHolder.isMockEnabled()) {
            return MockLocationHolder.mockLocation;
        }
        return lastLocation;
    }

    /**
     * Retrieves last location of the rider, then pushes the value to a consumer. The value is taken of available asynchronously.
     *
     * @param consumer the consumer to push value to.
     **/
    @Deprecated
    public void fetchLastLocation(LocationConsumer consumer) {
        // Always runs against the application context.
        requestLastLocation(ViaRiderApplication.getInstance(), consumer);
    }

    /**
     * Tries to stop location updates.
     *
     * @return true if successful, false – otherwise
     */
    public boolean stopLocationUpdates(@Nullable LocationCallback callback) {
        // Check mock location
        if (MockLocationHolder.isMockEnabled()) {
            // Only drops the mock callback. mockLocation stays set, so mock mode remains enabled,
            // and the real client is not touched.
            MockLocationHolder.clearMock();
            return true;
        }

        ViaRiderApplication app = ViaRiderApplication.getInstance();
        // Returns true once removal is requested, including for a null callback. Returns false
        // when the location client is not connected.
        if (app.isLocationClientConnected()) {
            removeUpdates(app, callback);

            if (callback != null) {
                LOG.debug("LOCATION_FLOW, Stop location updates: ok " + callback.getClass().getSimpleName());
            }
            return true;
        } else {
            if (callback != null) {
                LOG.debug("LOCATION_FLOW, Stop location updates: failed " + callback.getClass().getSimpleName());
            }
        }

        return false;
    }

    /**
     * Tries to start location updates.
     *
     * @return A handler for the launched request or null if requesting is not possible.
     */
    public LocationCallback startLocationUpdates(@NonNull LocationListener listener, long interval) {
        return startLocationUpdatesCore(listener, interval, false);
    }

    /**
     * Tries to start location updates.
     *
     * @param makeLoggable wrap the registered callback in a {@link LocationUpdateCallback} if set
     * @return A handler for the launched request or null if requesting is not possible.
     */
    @SuppressLint("MissingPermission")
    public LocationCallback startLocationUpdatesCore(@NonNull LocationListener listener, long interval, boolean makeLoggable) {
        // Mock mode delivers the mock fix once, synchronously, and registers nothing with the real
        // client.
        if (MockLocationHolder.isMockEnabled()) {
            return MockLocationHolder.startMockUpdates(listener);
        }

        ViaRiderApplication app = ViaRiderApplication.getInstance();
        // Check for permission
        if (PermissionUtils.hasPermission(app, ViaPermission.Location)) {
            // The cached fix is pushed synchronously before live updates are registered. Whether
            // location services are on is not checked here.
            if (lastLocation != null) {
                listener.onLocationChanged(lastLocation);
            }
            LocationCallback callback = requestUpdates(app, interval, listener, makeLoggable);

            LOG.debug("LOCATION_FLOW, Start location updates: ok " + listener.getClass().getName());

            return callback;
        } else {
            LOG.debug("LOCATION_FLOW, location permission not granted");
        }

        LOG.warning("LOCATION_FLOW, Start location updates: failed " + listener.getClass().getName());

        // Null only when location permission is missing.
        return null;
    }

    /**
     * The subtype decides what notifyConsumer converts lastLocation into.
     */
    public interface LocationConsumer<LatLngType> {
        void accept(LatLngType value);
    }

    public interface AndroidLocationConsumer extends LocationConsumer<Location> {
    }

    public interface LatLngConsumer extends LocationConsumer<LatLng> {
    }

    public interface ViaLatLngConsumer extends LocationConsumer<ViaLatLng> {
    }

    /**
     * Each flag only ever moves from false to true, and both may end up set.
     */
    public static class ActionFlags {
        private boolean confirmed = false;
        private boolean dismissed = false;

        public boolean isConfirmed() {
            return confirmed;
        }
        public boolean isDismissed() {
            return dismissed;
        }

        public void confirm() {
            confirmed = true;
        }
        public void dismiss() {
            dismissed = true;
        }
    }

    /**
     * This class helps to manipulate with mock location.
     */
    public static class MockLocationHolder {

        /**
         * Non-null means mock mode is on.
         */
        static Location mockLocation = null;

        static LocationCallback callback = null;

        protected static boolean isMockEnabled() {
            return mockLocation != null;
        }

        public static void clearMock() {
            callback = null;
        }

        /**
         * Delivers the mock fix once, synchronously, before returning the callback. No further
         * updates follow.
         */
        public static LocationCallback startMockUpdates(LocationListener listener) {
            callback = new ListenerLocationCallback(listener);
            callback.onLocationResult(LocationResult.create(Collections.singletonList(mockLocation)));
            return callback;
        }

        private static class ListenerLocationCallback extends LocationCallback {
            private final LocationListener listener;

            ListenerLocationCallback(LocationListener listener) {
                this.listener = listener;
            }

            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                listener.onLocationChanged(locationResult.getLastLocation());
            }
        }
    }
}
