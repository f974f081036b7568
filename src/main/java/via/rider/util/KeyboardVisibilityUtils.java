/*
 * Detects the soft keyboard by comparing the root view's height with the window's visible frame,
 * and treats it as shown when the gap exceeds 100 dp. Registered KeyboardListeners live in one
 * shared synchronized list, and the last seen state lives in one static flag. Every registration
 * adds its own layout listener, and all of them compare against that flag. A change therefore
 * reaches the list once, from whichever layout listener sees it first. Listeners leave the list by
 * returning true from the callback or through removeListener.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.rider.infra.utils.ListUtils;

public class KeyboardVisibilityUtils {

    private static List<KeyboardListener> listeners =
            Collections.synchronizedList(new ArrayList<>());
    private static boolean keyboardVisible;

    /**
     * Scales by densityDpi over the 160 dpi baseline; for example, 100 dp at 480 dpi gives 100 * 3
     * = 300 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return valueInDp * (displayMetrics.densityDpi / 160f);
    }

    private static View getContentView(Activity activity) {
        ViewGroup contentViewGroup = activity.findViewById(android.R.id.content);
        return contentViewGroup.getChildAt(0);
    }

    /**
     * With a 2000 px root, a 1200 px visible frame and a 300 px threshold, the 800 px gap means
     * the keyboard is shown.
     */
    public static boolean isKeyboardShown(Activity activity) {
        final Rect r = new Rect();
        final View contentView = getContentView(activity);
        final int minKeyboardHeight = Math.round(dpToPx(activity, 100));
        contentView.getWindowVisibleDisplayFrame(r);

        int heightDiff = contentView.getRootView().getHeight() - r.height();

        return (heightDiff > minKeyboardHeight);
    }

    public static void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(Activity activity, KeyboardListener listener) {
        registerListener(getContentView(activity), listener);
    }

    private static void registerListener(final View contentView, KeyboardListener listener) {
        if (contentView == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        }

        // Each call adds a new layout listener to the view. It removes itself on the next layout
        // pass after its KeyboardListener has left the list.
        listeners.add(listener);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final KeyboardListener owner = listener;
            private final Rect rect = new Rect();
            private final int threshold = Math.round(dpToPx(contentView.getContext(), 100));

            @Override
            public void onGlobalLayout() {
                if (!getListeners().contains(owner)) {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                contentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = contentView.getRootView().getHeight() - rect.height();
                boolean isShown = heightDiff > threshold;

                // Only transitions are reported, and the shared flag may already have been updated
                // by another layout listener that saw the same change.
                if (isShown == getKeyboardVisible()) {
                    return;
                }

                setKeyboardVisible(isShown);
                if (ListUtils.isEmpty(getListeners())) {
                    return;
                }

                // Listeners asking to be removed are collected and removed after the loop, so
                // removal does not shift indices mid-iteration. The second argument passed is the
                // visible frame height, not the gap.
                List<KeyboardListener> listenersToRemove = new ArrayList<>();
                for (int i = 0; i < getListeners().size(); i++) {
                    KeyboardListener listener = getListeners().get(i);
                    if (listener.onVisibilityChanged(isShown, rect.height())) {
                        listenersToRemove.add(listener);
                    }
                }

                if (!ListUtils.isEmpty(listenersToRemove)) {
                    for (int i = 0; i < listenersToRemove.size(); i++) {
                        KeyboardListener listenerToRemove = listenersToRemove.get(i);
                        getListeners().remove(listenerToRemove);
                    }
                }
            }
        });
    }

    /**
     * Registers on the view's root view rather than on an activity's content child.
     */
    public static void addListenerToView(View view, KeyboardListener listener) {
        View rootView = view.getRootView();
        registerListener(rootView,listener);
    }

    /** A view that follows the keyboard. */
    public interface KeyboardVisibilityListener extends KeyboardListener {
    }

    /**
     * Receives the new state and the visible frame height in pixels from each registered layout
     * listener whenever the shared state flips.
     */
    public interface KeyboardListener {

        // return true to remove the listener
        boolean onVisibilityChanged(boolean isVisible, int keyboardHeight);
    }

    static List<KeyboardListener> getListeners() {
        return listeners;
    }

    static boolean getKeyboardVisible() {
        return keyboardVisible;
    }

    static void setKeyboardVisible(boolean keyboardVisibility) {
        keyboardVisible = keyboardVisibility;
    }
}
