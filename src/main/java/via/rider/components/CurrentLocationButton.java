/*
 * An image button for centering the map, whose icon and spoken description follow a
 * CenteringButtonType. It can pulse by scaling and is held hidden while the ride is boarded.
 * setButtonType stores the type that the accessibility delegate reads each time node info is
 * built. startPulsing and stopPulsing share lazily built animators. setCurrentRideStatus stores
 * the status that the setVisibility override checks on every visibility change, and two methods
 * move the button by editing its layout params directly.
 */
package via.rider.components;

import android.view.ViewGroup;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import hinwech.neumunster.R;

import via.rider.frontend.entity.ride.RideStatus;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.CenteringButtonType;

@Deprecated
public class CurrentLocationButton extends AppCompatImageView {

    private static final ViaLogger logger = ViaLogger.getLogger(CurrentLocationButton.class);

    private ObjectAnimator pulseAnimator;
    private ObjectAnimator resetAnimator;
    private RideStatus rideStatus;
    /**
     * Starts as LOCATION so the accessibility delegate has a type before setButtonType is called;
     * the icon itself is not set here.
     */
    private CenteringButtonType buttonType = CenteringButtonType.LOCATION;

    public CurrentLocationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrentLocationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The description is set when node info is built rather than when the type changes, so it
        // follows the latest buttonType.
        ViewCompat.setAccessibilityDelegate(
                this,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);

                        switch (buttonType) {
                            case LOCATION:
                                host.setContentDescription(host.getContext().getString(R.string.talkback_zoom_my_location));
                                break;
                            case ROUTE:
                                host.setContentDescription(host.getContext().getString(R.string.talkback_zoom_route));
                                break;
                            case CAR:
                                host.setContentDescription(host.getContext().getString(R.string.talkback_zoom_van_route));
                                break;
                        }

                    }
                });
    }

    /**
     * Moves the button to the given bottom margin, keeping its anchor. When animated, the margin
     * slides from its current value to the new one.
     */
    public void setBottomMargin(int marginInPixels, boolean isAnimated) {
        // The cast needs margin-capable params from the parent; null params or an unchanged margin
        // make the call a no-op.
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        if (layoutParams == null || layoutParams.bottomMargin == marginInPixels) {
            return;
        }
        if (!isAnimated) {
            layoutParams.bottomMargin = marginInPixels;
            setLayoutParams(layoutParams);
            return;
        }
        // Each frame writes the interpolated margin into the same params object and reapplies it,
        // so layout runs again on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.bottomMargin, marginInPixels);
        animator.addUpdateListener(animation -> {
            layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            setLayoutParams(layoutParams);
        });
        animator.start();
    }

    public void setBottomMarginAndAnchor(int marginInPixels, boolean anchorToBottom) {
        // The cast means this works only under a RelativeLayout parent, and null params would
        // throw here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();

        // The two rules are swapped together, so the button is never both aligned to the parent
        // bottom and placed above bottomButtonsView.
        if (anchorToBottom) {
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomButtonsView);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        layoutParams.bottomMargin = marginInPixels;

        setLayoutParams(layoutParams);
        requestLayout();
    }

    public void startPulsing() {
        // A GONE button is not animated, but an INVISIBLE one is.
        if (getVisibility() != View.GONE) {
            if (this.pulseAnimator == null) {
                // Built once and reused; it scales to 0.8 and back, one second each way, and
                // repeats until cancelled.
                pulseAnimator =
                        ObjectAnimator.ofPropertyValuesHolder(this,
                                PropertyValuesHolder.ofFloat("scaleX", 0.8f),
                                PropertyValuesHolder.ofFloat("scaleY", 0.8f));

                pulseAnimator.setDuration(1000);
                pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            }

            // Not restarting a running pulse means repeated calls do not jump back to the start of
            // a cycle.
            if (pulseAnimator != null && !pulseAnimator.isRunning()) {
                logger.debug("Start pulsing");
                pulseAnimator.start();
            }
        }
    }

    // To reset the button to its original state after pulsing use resetAnimator
    public void stopPulsing() {
        // Records whether a pulse was interrupted, since only then can the scale be below 1.
        boolean isPulse = false;
        if(pulseAnimator != null && pulseAnimator.isRunning()) {
            // cancel leaves the scale wherever the pulse stopped, e.g. 0.9, which the steps below
            // restore.
            pulseAnimator.cancel();
            isPulse = true;
        }
        if (resetAnimator == null) {
            resetAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f));
            resetAnimator.setDuration(300);
        }

        // Animates back to full size over 300 ms only if the button is visible; otherwise, or if
        // the reset is already running, the scale snaps to 1 at once.
        if (isPulse && getVisibility() == View.VISIBLE) {
            if (resetAnimator != null && !resetAnimator.isRunning()) {
                logger.debug("Stop pulsing");
                resetAnimator.start();
                return;
            }
        }
        setScaleX(1f);
        setScaleY(1f);
    }

    public CenteringButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(@NonNull CenteringButtonType buttonType) {
        this.buttonType = buttonType;
        // Each type maps to a selector drawable; the accessibility delegate maps the same types to
        // spoken text.
        switch (this.buttonType) {
            case LOCATION:
                this.setImageResource(R.drawable.bg_focus_map_btn_selector);
                break;
            case ROUTE:
                this.setImageResource(R.drawable.ic_focus_map_walking_path_selector);
                break;
            case CAR:
                this.setImageResource(R.drawable.bg_van_map_btn_selector);
                break;
        }
    }

    public void setCurrentRideStatus(RideStatus rideStatus) {
        // A null status while not boarded is stored without touching visibility, whereas null
        // after BOARDED falls through and hides the button.
        if (rideStatus == null && (this.rideStatus == null || !this.rideStatus.equals(RideStatus.BOARDED))) {
            this.rideStatus = rideStatus;
            return;
        }
        // Any status but ACCEPTED hides the button, and ACCEPTED leaves visibility as it is. This
        // runs before the field is updated, so the check in setVisibility still sees the old
        // status.
        if (rideStatus != RideStatus.ACCEPTED) {
            setVisibility(GONE);
        }
        this.rideStatus = rideStatus;
    }

    @Override
    public void setVisibility(int visibility) {
        // While BOARDED, every request, VISIBLE included, becomes GONE.
        if (!(rideStatus != null && rideStatus.equals(RideStatus.BOARDED))) { //cant be visible when boarded
            super.setVisibility(visibility);
        } else {
            super.setVisibility(View.GONE);
        }
    }
}
