/*
 * Runs Hilt member injection once, when the activity's context first becomes available. The
 * constructor registers a context listener that calls injectIfNeeded, and the flag makes any later
 * call do nothing. The generated component injects this instance cast as a ChangePasswordActivity.
 */
package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseInjectedActivity extends ToolbarActivity {

    private boolean injected = false;

    BaseInjectedActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectIfNeeded();
            }
        });
    }

    @Override
    protected void injectIfNeeded() {
        // The flag is set before injecting, so a second call from the listener or a subclass
        // returns without injecting twice.
        if (!injected) {
            injected = true;
            ActivityInjector activityInjector = (ActivityInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent();
            activityInjector.injectChangePasswordActivity((ChangePasswordActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
