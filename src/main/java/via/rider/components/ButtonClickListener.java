package via.rider.components;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click arriving within {@link #MIN_CLICK_INTERVAL_MS} of
 * the last one handled, so a double tap does not open a screen or send a request twice.
 */
public abstract class ButtonClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL_MS = 500;

    /** Far enough back that the first click is handled even just after the device's clock starts. */
    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    public abstract void onButtonClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onButtonClick(v);
    }
}
