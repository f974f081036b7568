/*
 * Declares the abstract binding for the proposal pickup marker. It keeps final references to the
 * pin image layers, the live indicator, and the containers and texts of the time and address
 * bubble. It declares no bindable variable, so nothing in this class reacts to data; code
 * elsewhere sets these views directly.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of proposal_pickup_marker: the pin images (background, shadow, stroke, pickup type), the
 * live indicator and the pickup time and address bubble.
 */
public abstract class BasePickupBubbleBinding extends ViewDataBinding {
    /**
     * The first of four images that make up the pin: background, its shadow, its stroke, then the
     * pickup type icon.
     */
    @NonNull
    public final ImageView backgroundIcon;
    @NonNull
    public final ImageView backgroundIconShadow;
    @NonNull
    public final ImageView backgroundStroke;
    /**
     * Bubble that holds the pickup address.
     */
    @NonNull
    public final FrameLayout bubblePickupAddress;
    @NonNull
    public final ImageView ivLiveIndicator;
    @NonNull
    public final ImageView pickupTypeIcon;
    /**
     * Container for the time and address together; timeContainer below holds only the time row.
     */
    @NonNull
    public final LinearLayout timeAndAddressContainer;
    @NonNull
    public final LinearLayout timeContainer;
    @NonNull
    public final TextView tvPickupInfoTitle;
    @NonNull
    public final TextView tvPickupTime;

    /**
     * The arguments are stored in order under the same names. Callers must keep that order,
     * because several share the ImageView, LinearLayout or TextView type and a swap would compile
     * but wire the wrong view.
     */
    protected BasePickupBubbleBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView backgroundIcon, ImageView backgroundIconShadow, ImageView backgroundStroke,
            FrameLayout bubblePickupAddress, ImageView ivLiveIndicator, ImageView pickupTypeIcon,
            LinearLayout timeAndAddressContainer, LinearLayout timeContainer, TextView tvPickupInfoTitle,
            TextView tvPickupTime) {
        // The first three arguments go unchanged to ViewDataBinding.
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundIcon = backgroundIcon;
        this.backgroundIconShadow = backgroundIconShadow;
        this.backgroundStroke = backgroundStroke;
        this.bubblePickupAddress = bubblePickupAddress;
        this.ivLiveIndicator = ivLiveIndicator;
        this.pickupTypeIcon = pickupTypeIcon;
        this.timeAndAddressContainer = timeAndAddressContainer;
        this.timeContainer = timeContainer;
        this.tvPickupInfoTitle = tvPickupInfoTitle;
        this.tvPickupTime = tvPickupTime;
    }
}
