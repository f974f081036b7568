/*
 * Adds Hilt member injection to LoginActivity. The constructor registers a listener that calls
 * inject() once the activity's context becomes available. inject() gets the generated component
 * from this activity and injects this instance as a LoginActivity, and the injected flag makes
 * later calls do nothing.
 */
package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class LoginActivityInjector extends BaseSignupActivity {
    private boolean injected = false;

    LoginActivityInjector() {
        addContextListener();
    }

    private void addContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    /** Injects the members only on the first call; later calls do nothing. */
    @Override
    protected void inject() {
        if (!injected) {
            // The flag is set before injecting. The casts require this object to be a
            // LoginActivity and its component to implement LoginActivity_GeneratedInjector;
            // otherwise a ClassCastException is thrown.
            injected = true;
            ((LoginActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectLoginActivity(((LoginActivity) UnsafeCasts.unsafeCast(this)));
        }
    }
}
