package via.rider.controllers.googlemap;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import via.rider.infra.logging.ViaLogger;

/**
 * A location callback that logs every delivery and availability change before passing it on to
 * the wrapped callback. It is registered with the location client in place of the wrapped one,
 * so the same instance is what has to be handed back to stop the updates.
 */
public class LocationUpdateCallback extends LocationCallback {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(LocationUpdateCallback.class);

    private final LocationCallback delegate;

    public LocationUpdateCallback(@NonNull LocationCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onLocationResult(@NonNull LocationResult locationResult) {
        LOGGER.debug("LOCATION_FLOW, location update: " + locationResult.getLastLocation());
        delegate.onLocationResult(locationResult);
    }

    @Override
    public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
        LOGGER.debug("LOCATION_FLOW, location availability: " + locationAvailability.isLocationAvailable());
        delegate.onLocationAvailability(locationAvailability);
    }
}
