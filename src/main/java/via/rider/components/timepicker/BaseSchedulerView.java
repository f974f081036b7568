package via.rider.components.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.statemachine.utils.ActionCallback;

/**
 * A ride scheduler sheet: a step of the booking flow with a tracking header, a loader and the
 * schedule pickers. This class shows the sheet (sliding it up from the bottom when asked) and
 * prepares it to be hosted by Compose; subclasses fill in the header, the loader and the pickers.
 */
public abstract class BaseSchedulerView extends FrameLayout {

    private static final long SHOW_ANIMATION_DURATION_MS = 250L;

    public BaseSchedulerView(@NonNull Context context) {
        this(context, null);
    }

    public BaseSchedulerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSchedulerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the header texts the sheet opens with.
     *
     * @param hasScheduledRide whether the rider already has a ride scheduled.
     */
    public abstract void setInitialHeaderTexts(boolean hasScheduledRide);

    /** The rider touched one of the pickers. */
    public abstract void onScheduleInteraction();

    /** Shows the loader in place of the pickers, or the pickers in place of the loader. */
    public abstract void showLoader(boolean showLoaderView);

    @NonNull
    public abstract BookingFlowTrackingHeaderView getFlowTrackingHeader();

    /** The booking flow step the sheet stands for. */
    @NonNull
    public abstract BookingFlowTrackingStep getStep();

    /**
     * Shows the sheet with its initial header texts. The callback is told true once the sheet is on
     * screen: at once, or when the slide-up ends if [animate] is set.
     *
     * @param hasScheduledRide whether the rider already has a ride scheduled.
     * @param onShown          told once the sheet is shown; may be null.
     * @param animate          slide the sheet up from the bottom.
     * @param test             running under UI tests: the sheet is shown without animation.
     */
    public void showScheduler(boolean hasScheduledRide, @Nullable ActionCallback<Boolean> onShown, boolean animate, boolean test) {
        setInitialHeaderTexts(hasScheduledRide);
        setVisibility(VISIBLE);
        animate().cancel();
        if (animate && !test) {
            // Before the first layout the height is 0; the screen height then stands in for it.
            int startOffset = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
            setTranslationY(startOffset);
            animate()
                    .translationY(0f)
                    .setDuration(SHOW_ANIMATION_DURATION_MS)
                    .withEndAction(() -> notifyShown(onShown))
                    .start();
        } else {
            setTranslationY(0f);
            notifyShown(onShown);
        }
    }

    /**
     * Prepares the sheet to be the view of a Compose AndroidView: it fills the width, wraps its
     * content and is visible from the start, as Compose, not the booking flow, decides when it
     * shows. The header is set up once the sheet is first attached, so listeners set after this
     * call (such as the back button's) are in place by then.
     */
    public void setupForCompose() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTranslationY(0f);
        setVisibility(VISIBLE);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {
                // Attach listeners run after onAttachedToWindow, so the subclass has its view
                // model by now.
                removeOnAttachStateChangeListener(this);
                showScheduler(false, null, false, false);
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View view) {
                // Nothing to undo: the header is set up once.
            }
        });
    }

    private static void notifyShown(@Nullable ActionCallback<Boolean> onShown) {
        if (onShown != null) {
            onShown.call(true);
        }
    }
}
