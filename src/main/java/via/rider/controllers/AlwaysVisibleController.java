package via.rider.controllers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Owns the views that stay on screen in every ride state. RideControllerHub never hides them when
 * it hides the other ride views. The overlay covers the container while the screen is busy, for
 * example while a ride is being cancelled, and is hidden otherwise.
 */
public class AlwaysVisibleController extends EventBusController {

    @NonNull
    private final ViewGroup container;

    @NonNull
    private final View overlay;

    public AlwaysVisibleController(@NonNull ViewGroup container, @NonNull View overlay) {
        this.container = container;
        this.overlay = overlay;
        container.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.GONE);
    }

    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
        // Touches on the overlay are consumed so the views below stay inactive while it is shown.
        overlay.setClickable(true);
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
        overlay.setClickable(false);
    }

    public boolean isOverlayShown() {
        return overlay.getVisibility() == View.VISIBLE;
    }

    @NonNull
    public ViewGroup getContainer() {
        return container;
    }
}
