/*
 * Injects a payment methods activity once, at the moment its context becomes available. The
 * constructor registers a listener that calls injectMembers. The Hilt component obtained from this
 * activity then injects it as a BasePaymentMethodsActivity, so the concrete subclass must be one.
 * A flag makes any further call a no-op.
 */
package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class PaymentMethodsInjectedActivity extends BasePaymentActivity {
    /**
     * Set before the component call, so a second context-available event or a direct call does not
     * inject again.
     */
    private boolean injected2 = false;

    PaymentMethodsInjectedActivity() {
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
        if (!injected2) {
            injected2 = true;
            ((PaymentMethodsActivityComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectPaymentMethodsActivity((BasePaymentMethodsActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
