/*
 * Runs dependency injection for EnterVerificationCodeActivity through its Hilt component as soon
 * as the activity has a context, using a listener registered in the constructor.
 */
package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Injects the members of EnterVerificationCodeActivity once a context is available.
 */
abstract class InjectableActivity extends ToolbarActivity {
    private boolean initialized = false;

    InjectableActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectOnce();
            }
        });
    }

    @Override
    protected void injectOnce() {
        // The flag limits injection to one run even if injectOnce is called again. The casts mean
        // this class only works as a superclass of EnterVerificationCodeActivity.
        if (!initialized) {
            initialized = true;
            ((VerificationCodeMembersInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMembers((EnterVerificationCodeActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
