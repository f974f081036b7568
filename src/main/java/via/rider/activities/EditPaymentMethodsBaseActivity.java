/*
 * Injects dependencies into EditPaymentMethodsActivity through its generated Hilt component,
 * triggered from a context-available listener registered in the constructor.
 */
package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class EditPaymentMethodsBaseActivity extends BasePaymentActivity {

    private boolean injected3 = false;

    EditPaymentMethodsBaseActivity() {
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

    @Override
    protected void inject() {
        // The flag makes injection run only once, even if the listener fires again or inject is
        // called elsewhere.
        if (injected3) {
            return;
        }

        injected3 = true;
        // Both casts need the runtime object to be an EditPaymentMethodsActivity that holds a
        // generated component; otherwise a ClassCastException is thrown.
        EditPaymentMethodsActivity_GeneratedInjector component = ((EditPaymentMethodsActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent());
        EditPaymentMethodsActivity uiPaymentMethodsActivity = (EditPaymentMethodsActivity) UnsafeCasts.unsafeCast(this);

        component.injectEditPaymentMethodsActivity(uiPaymentMethodsActivity);
    }


}
