/*
 * Hilt-style member injection for the support screen. The constructor registers a listener that
 * calls injectMembers once a context is attached. injectMembers takes the component from this
 * activity, which must be a GeneratedComponentManagerHolder, and injects it as a
 * SupportCenterActivity.
 */
package via.rider.activities.support;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class InjectableSupportActivity extends BaseSupportActivity {
    /**
     * Set on the first injection, so later context callbacks or direct calls do not inject twice.
     */
    private boolean injected = false;

    InjectableSupportActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectMembers();
            }
        });
    }

    // Injects the activity's dependencies only once, when the context becomes available
    @Override
    protected void injectMembers() {
        if (!injected) {
            injected = true;
            ((SupportActivityComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSupportCenterActivity((SupportCenterActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
