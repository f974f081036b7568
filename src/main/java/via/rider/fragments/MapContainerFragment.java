package via.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.SupportMapFragment;

import via.rider.components.TouchInterceptLayout;
import via.rider.controllers.googlemap.GoogleMapController;

/**
 * The map fragment of the map screens. It wraps the map view in a {@link TouchInterceptLayout},
 * so the map controller observes every touch on the map, and so disabling gestures swallows the
 * touches instead of letting the map move (the controller still hears about them, to react to a
 * touch on a locked map).
 */
public class MapContainerFragment extends SupportMapFragment {

    private TouchInterceptLayout touchInterceptLayout;
    @Nullable
    private GoogleMapController googleMapController;
    private boolean gesturesEnabled = true;
    /** The controller registered on the current layout; the layout keeps its listeners, so each is added once. */
    @Nullable
    private GoogleMapController attachedController;

    public static MapContainerFragment newInstance() {
        return new MapContainerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        touchInterceptLayout = new TouchInterceptLayout(inflater.getContext());
        touchInterceptLayout.addView(mapView);
        touchInterceptLayout.setEnabled(gesturesEnabled);
        attachController();
        return touchInterceptLayout;
    }

    @Override
    public void onDestroyView() {
        touchInterceptLayout = null;
        attachedController = null;
        super.onDestroyView();
    }

    /**
     * The controller gets the map's touches, and the touches made while gestures are disabled.
     */
    public void setGoogleMapController(@Nullable GoogleMapController googleMapController) {
        this.googleMapController = googleMapController;
        attachController();
    }

    /** Kept until the view exists, so it can be set before the map view is created. */
    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
        if (touchInterceptLayout != null) {
            touchInterceptLayout.setEnabled(enabled);
        }
    }

    private void attachController() {
        if (touchInterceptLayout == null || googleMapController == null || googleMapController == attachedController) {
            return;
        }
        touchInterceptLayout.setZoomListener(googleMapController);
        touchInterceptLayout.addTouchListener(googleMapController);
        attachedController = googleMapController;
    }
}
