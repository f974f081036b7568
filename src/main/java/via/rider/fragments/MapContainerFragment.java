package via.rider.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.SupportMapFragment;

import via.rider.controllers.googlemap.GoogleMapController;

/**
 * The map fragment of the map screens. Its view is wrapped in a layer that hands every touch to
 * the map controller first (so it can tell a user drag of the map from camera moves it made
 * itself), and that swallows touches while gestures are disabled.
 */
public class MapContainerFragment extends SupportMapFragment {

    @Nullable
    private GoogleMapController googleMapController;
    private boolean gesturesEnabled = true;

    public static MapContainerFragment newInstance() {
        return new MapContainerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchWrapper touchWrapper = new TouchWrapper(inflater.getContext());
        touchWrapper.addView(mapView);
        return touchWrapper;
    }

    public void setGoogleMapController(@Nullable GoogleMapController googleMapController) {
        this.googleMapController = googleMapController;
    }

    /** With gestures disabled, touches on the map are consumed before they reach it. */
    public void setGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
    }

    private class TouchWrapper extends FrameLayout {
        TouchWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (!gesturesEnabled) {
                return true;
            }
            if (googleMapController != null) {
                googleMapController.onMapTouch(event);
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
