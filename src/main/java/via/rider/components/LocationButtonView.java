/*
 * An image view that shows one of the in-ride map focus buttons. Setting the button type stores it
 * and picks the matching icon selector and spoken label; types other than the two handled keep
 * their previous icon and label.
 */
package via.rider.components;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.model.InRideButtonType;

@Deprecated
public class LocationButtonView extends ImageView {
    private static final ViaLogger logger = ViaLogger.getLogger(LocationButtonView.class);

    private InRideButtonType buttonType;


    public InRideButtonType getButtonType() {
        return this.buttonType;
    }

    public void setButtonType(@NonNull InRideButtonType inRideButtonType) {
        this.buttonType = inRideButtonType;
        // Only CURRENT_CAR_LOCATION and CAR_DROPOFF change the view; for any other type the stored
        // type updates but the image and content description stay as they were.
        switch (inRideButtonType) {
            case CURRENT_CAR_LOCATION:
                this.setContentDescription(getContext().getString(R.string.talkback_zoom_my_location));
                this.setImageResource(R.drawable.bg_focus_map_btn_selector);
                break;
            case CAR_DROPOFF:
                this.setContentDescription(getContext().getString(R.string.talkback_zoom_van_route));
                this.setImageResource(R.drawable.ic_focus_map_walking_path_selector);
                break;
            default:
                break;
        }
    }

    protected LocationButtonView() {
        super(null);
    }
}
