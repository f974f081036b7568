package via.rider.infra.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class ActivityUtil {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void scheduleOnMainThread(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static int getStatusBarHeight(@Nullable Context context) {
        if (context == null) return 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * An action that widens the touch area of {@code view} inside its parent by the given paddings.
     * Returns null when not enabled or when the view has no parent view; post it so that it runs after layout.
     */
    @Nullable
    public static Runnable getTouchDelegateAction(@Nullable View view, boolean enabled, int left, int top, int right, int bottom) {
        if (!enabled || view == null || !(view.getParent() instanceof View)) return null;
        final View parent = (View) view.getParent();
        return () -> {
            Rect rect = new Rect();
            view.getHitRect(rect);
            rect.left -= left;
            rect.top -= top;
            rect.right += right;
            rect.bottom += bottom;
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        };
    }
}
