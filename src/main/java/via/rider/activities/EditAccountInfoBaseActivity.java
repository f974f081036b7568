/*
 * Injects dependencies into EditAccountInfoActivity through its generated Hilt component,
 * triggered from a context-available listener registered in the constructor.
 */
package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class EditAccountInfoBaseActivity extends ToolbarActivity {

    private boolean injected = false;

    EditAccountInfoBaseActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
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
        if (injected) {
            return;
        }

        injected = true;
        // Both casts need the runtime object to be an EditAccountInfoActivity that holds a
        // generated component; otherwise a ClassCastException is thrown.
        EditAccountInfoActivity_GeneratedInjector component = ((EditAccountInfoActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent());
        EditAccountInfoActivity uiEditAccountInfoActivity = (EditAccountInfoActivity) UnsafeCasts.unsafeCast(this);

        component.injectEditAccountInfoActivity(uiEditAccountInfoActivity);
    }


}
