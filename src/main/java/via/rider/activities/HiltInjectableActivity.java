package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base activity that performs Hilt member injection once the Activity's context is available.
 */
abstract class HiltInjectableActivity extends BasePaymentActivity {

    /**
     * Set before injecting, so any later call does nothing.
     */
    private boolean injected = false;

    /**
     * Registered in the constructor so injection runs when the context becomes available, before
     * subclass onCreate code uses the fields.
     */
    HiltInjectableActivity() {
        addContextListener();
    }

    /**
     * Registers a listener that injects the members when the Activity's context becomes available.
     */
    private void addContextListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context unused) {
                injectMembers();
            }
        });
    }

    /**
     * Injects the dependencies of this Activity, only once.
     */
    @Override
    protected void injectMembers() {
        if (!injected) {
            injected = true;
            ((BaseMapMembersInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectBaseMap((BaseMapActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
