package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Uses the same once-only injection, but passes itself to injectRiderActivity as a
 * BasePaymentActivity.
 */
abstract class RiderInjectedActivity extends ToolbarActivity {
    /**
     * Becomes true just before injection and never returns to false, so only the first
     * injectMembers call has any effect.
     */
    private boolean injected = false;

    RiderInjectedActivity() {
        addContextListener();
    }

    /**
     * calls to injectMembers after context is available.
     */
    private void addContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectMembers();
            }
        });
    }

    /**
     * Injects the members of this activity once.
     */
    @Override
    protected void injectMembers() {
        if (!injected) {
            injected = true;
            ((RiderActivityComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectRiderActivity((BasePaymentActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
