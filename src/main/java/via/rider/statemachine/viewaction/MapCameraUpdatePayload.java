/*
 * One map camera move, stored in final fields that are set once. Every constructor chains to the
 * five-argument one and fills each omitted argument with null. The getters return the stored
 * values as given. The two Event.Builder fields name what to build when the move finishes or is
 * cancelled; a null builder means no event is given for that outcome.
 */
package via.rider.statemachine.viewaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;

import via.rider.frontend.entity.location.ViaLatLng;
import via.statemachine.Event;

/**
 * A camera move for the map: the update, where it goes, the events dispatched when it finishes or
 * is cancelled, and its duration in milliseconds (null for the map's default animation, 0 to jump).
 */
public class MapCameraUpdatePayload {

    @NonNull
    private final CameraUpdate cameraUpdate;
    @Nullable
    private final ViaLatLng location;
    @Nullable
    private final Event.Builder onFinishEvent;
    @Nullable
    private final Event.Builder onCancelEvent;
    /**
     * A boxed Integer, so null can mean the default animation, which a primitive int could not
     * express.
     */
    @Nullable
    private final Integer duration;

    /**
     * Everything but the update is null, so the move uses the default animation and has no
     * location or end events.
     */
    public MapCameraUpdatePayload(@NonNull CameraUpdate cameraUpdate) {
        this(cameraUpdate, null, null, null, null);
    }

    /**
     * For example, a duration of 0 asks for a jump and 300 asks for a 300 ms animation; location
     * and both events stay null.
     */
    public MapCameraUpdatePayload(@NonNull CameraUpdate cameraUpdate, @Nullable Integer duration) {
        this(cameraUpdate, null, null, null, duration);
    }

    /**
     * Location and end events with a null duration, so the move keeps the default animation.
     */
    public MapCameraUpdatePayload(@NonNull CameraUpdate cameraUpdate, @Nullable ViaLatLng location, @Nullable Event.Builder onFinishEvent,
                                  @Nullable Event.Builder onCancelEvent) {
        this(cameraUpdate, location, onFinishEvent, onCancelEvent, null);
    }

    /**
     * Assigns the arguments as given; the nullable ones may all be null.
     */
    public MapCameraUpdatePayload(@NonNull CameraUpdate cameraUpdate, @Nullable ViaLatLng location, @Nullable Event.Builder onFinishEvent,
                                  @Nullable Event.Builder onCancelEvent, @Nullable Integer duration) {
        this.cameraUpdate = cameraUpdate;
        this.location = location;
        this.onFinishEvent = onFinishEvent;
        this.onCancelEvent = onCancelEvent;
        this.duration = duration;
    }

    @NonNull
    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    @Nullable
    public ViaLatLng getLocation() {
        return location;
    }

    @Nullable
    public Event.Builder getOnFinishEvent() {
        return onFinishEvent;
    }

    @Nullable
    public Event.Builder getOnCancelEvent() {
        return onCancelEvent;
    }

    @Nullable
    public Integer getDuration() {
        return duration;
    }
}
