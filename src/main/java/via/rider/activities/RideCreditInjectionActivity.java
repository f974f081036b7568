/*
 * Runs Hilt member injection for a RideCreditActivity once its context becomes available. The
 * constructor registers a listener that calls injectMembers. The casts assume this instance is a
 * RideCreditActivity and that its generated component implements RideCreditActivityInjector.
 */
package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class RideCreditInjectionActivity extends BaseProfilePaymentActivity {
    private boolean injected = false;

    RideCreditInjectionActivity() {
        addContextListener();
    }

    private void addContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectMembers();
            }
        });
    }

    @Override
    protected void injectMembers() {
        // Hilt member injection, done only once
        if (!injected) {
            // The flag is set before inject runs, so a throwing inject is not attempted again.
            injected = true;
            ((RideCreditActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((RideCreditActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
