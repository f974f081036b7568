/*
 * Shared base for map controllers: it keeps the hosting activity and the Google map, reads the
 * camera target, fetches resources from the application singleton, sends legacy analytics events
 * and applies map padding. The map can be swapped with setMap, and padding calls are ignored while
 * no map is set.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.components.TouchInterceptLayout;
import via.rider.controllers.EventBusController;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.infra.logging.ViaLogger;

public class BaseMapController extends EventBusController implements TouchInterceptLayout.ZoomListener {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(BaseMapController.class);
    protected Activity activity;
    protected GoogleMap map;

    public BaseMapController(Activity activity, GoogleMap map) {
        this.activity = activity;
        this.map = map;
    }

    public LatLng getCameraTarget() {
        // Reads the live camera position, so the result is the map center at call time; this needs
        // a non-null map.
        return map.getCameraPosition().target;
    }

    public GoogleMap getMap() {
        return map;
    }

    protected Resources getResources() {
        return ViaRiderApplication.getInstance().getResources();
    }

    protected void trackEvent(String event, EventType type, Map<String, String> context) {
        // Events are dropped while no activity is attached.
        if (activity != null) {
            AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent(event, type, context));
        }
    }

    @Override
    public void onTouchWhileDisabled(MotionEvent ev) {

    }

    protected void registerWithBus(@NonNull Object listener) {
        // Posts the given object as an event on the application event bus.
        ViaRiderApplication.getInstance().getEventBus().post(listener);
    }

    public void setMap(@NonNull GoogleMap map) {
        this.map = map;
    }

    public void setVerticalPadding(int topPadding, int bottomPadding) {
        // Horizontal padding is reset to zero on every call.
        applyMapPadding(0, topPadding, 0, bottomPadding);
    }

    public void applyMapPadding(int left, int top, int right, int bottom) {
        LOGGER.debug("BOARDING_CHECK PADDING, top = " + top + " bottom = " + bottom + " left = " + left + "right = " + right);
        // A null map skips the padding, but the values are still logged.
        if (map != null) {
            map.setPadding(left, top, right, bottom);
        }
    }

}
