package via.rider.interfaces;

import via.rider.features.polygons.GeoPoint;

/** Decides, after the camera moved, whether a marker at a location is shown. */
@FunctionalInterface
public interface CameraChangeCallback {
    boolean shouldShowLocation(GeoPoint location);
}
