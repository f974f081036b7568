package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.components.support.TripSupportButton;
import via.rider.frontend.entity.support.TripSupport;

/**
 * The view shown while a ride is in progress: the trip support button configured from the
 * heartbeat and the in-ride support button, which is hidden once the rider has boarded.
 */
public class InRideView extends ControllerView {

    private TripSupportButton tripSupportButton;
    private View inRideSupportButton;

    public InRideView(Context context) {
        super(context);
    }

    public InRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.in_ride_view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        tripSupportButton = findViewById(R.id.tripSupportButton);
        inRideSupportButton = findViewById(R.id.inRideSupportButton);
    }

    /**
     * Applies the heartbeat's trip support config; without a config the button is hidden.
     */
    public void setTripSupportButtonConfig(@Nullable TripSupport tripSupport) {
        if (tripSupport == null) {
            tripSupportButton.setVisibility(GONE);
            return;
        }
        tripSupportButton.setButtonConfig(tripSupport);
        tripSupportButton.setVisibility(VISIBLE);
    }

    public void setTripSupportButtonVisibility(int visibility) {
        tripSupportButton.setVisibility(visibility);
    }

    public void setInRideSupportButtonVisibility(int visibility) {
        inRideSupportButton.setVisibility(visibility);
    }

    /**
     * Clears the unread badge, so a stale count is not shown when the view comes back.
     */
    public void onViewHidden() {
        tripSupportButton.setBadgeCount(0);
        tripSupportButton.setBadgeVisibility(GONE);
    }
}
