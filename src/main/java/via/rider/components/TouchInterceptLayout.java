/*
 * Frame layout placed over map content that decides which touches reach its children. While
 * disabled it intercepts every event, so children get none, and it passes each one to an optional
 * zoom listener. While enabled it first shows each event to every registered MapInteractionHost
 * and then uses FrameLayout's normal interception. If the context implements ZoomListener, it
 * becomes the zoom listener at construction.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.MapInteractionHost;

public class TouchInterceptLayout extends FrameLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(TouchInterceptLayout.class);

    public interface ZoomListener {
        void onTouchWhileDisabled(MotionEvent ev);
    }

    /**
     * Listeners are told in the order they were added; adding the same one twice makes it be told
     * twice.
     */
    private final List<MapInteractionHost> touchListeners = new ArrayList<>();

    private ZoomListener zoomListener;

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public TouchInterceptLayout(Context context) {
        this(context, null);
    }

    public void addTouchListener(@NonNull MapInteractionHost touchListener) {
        touchListeners.add(touchListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning true claims the gesture for this layout, so while disabled no child sees the
        // touch; the zoom listener only gets a copy of the event.
        if (!isEnabled()) {
            if (zoomListener != null) {
                zoomListener.onTouchWhileDisabled(ev);
            }

            return true;
        }

        // Listeners see every event passed through interception, even ones that the framework then
        // lets children handle.
        for (MapInteractionHost touchListener : touchListeners) {
            touchListener.onTouchIntercepted(ev);
        }

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalStateException e) {
            // The framework may throw while intercepting; log and don't intercept
            logger.warning(e.getMessage());
        }
        return false;
    }

    public void setZoomListener(@Nullable ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public TouchInterceptLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchInterceptLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TouchInterceptLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Lets an activity that implements ZoomListener get touches made while disabled without
        // calling setZoomListener itself.
        if (context instanceof ZoomListener) {
            setZoomListener((ZoomListener) context);
        }
    }
}
