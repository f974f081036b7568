/*
 * Runs Hilt member injection for a SignUpActivity once its context becomes available. The
 * constructor registers a listener that calls injectMembers. The casts assume this instance is a
 * SignUpActivity and that its generated component implements SignUpMembersInjector.
 */
package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class SignUpInjectionActivity extends BaseUserPhotoActivity {
    private boolean injected = false;

    SignUpInjectionActivity() {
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

    @Override
    protected void injectMembers() {
        // Hilt member injection, done only once
        if (!injected) {
            // The flag is set before injection runs, so a throwing injectSignUp is not attempted
            // again.
            injected = true;
            ((SignUpMembersInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSignUp((SignUpActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
