/*
 * Tells whether the device's location setting is on; a null context or a missing location service
 * gives false rather than an error.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.location.LocationManager;

import androidx.annotation.Nullable;
import androidx.core.location.LocationManagerCompat;

public abstract class LocationUtils {
    /** True when the device's location setting is on. */
    public static boolean isLocationServicesEnabled(@Nullable Context context) {
        if (context == null) return false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }
}
