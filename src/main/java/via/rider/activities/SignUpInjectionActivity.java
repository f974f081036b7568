package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.c;
import dagger.hilt.internal.e;

/**
 * Base of SignUpActivity that injects its members when the context becomes available, during
 * ComponentActivity.onCreate.
 */
abstract class SignUpInjectionActivity extends BaseUserPhotoActivity {
    private boolean injected = false;

    /**
     * Registered in the constructor because no context exists yet; injection waits for the
     * callback.
     */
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
            injected = true;
            ((SignUpMembersInjector) ((c) e.a(this)).S()).injectSignUp((SignUpActivity) e.a(this));
        }
    }
}
