package via.rider.statemachine.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera animation a view model asks the map for: the locations to show, whether to animate and
 * the zoom (null keeps the map's zoom). Setters return this for chaining.
 */
public class CameraAnimationParams {

    private final List<LatLng> locations = new ArrayList<>();
    private boolean animate;
    private Float zoom;

    public CameraAnimationParams addLocation(@NonNull LatLng location) {
        locations.add(location);
        return this;
    }

    public CameraAnimationParams setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public CameraAnimationParams setZoom(@Nullable Float zoom) {
        this.zoom = zoom;
        return this;
    }

    @NonNull
    public List<LatLng> getLocations() {
        return locations;
    }

    public boolean isAnimate() {
        return animate;
    }

    @Nullable
    public Float getZoom() {
        return zoom;
    }
}
