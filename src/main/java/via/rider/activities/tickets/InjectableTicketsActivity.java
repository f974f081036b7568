/*
 * Base for the tickets screen that runs Hilt member injection once a context is attached. The
 * constructor registers the listener. injectMembers casts the component to
 * TicketsActivityComponent and this object to RemoteTicketsActivity, so the concrete instance must
 * be of that type and a GeneratedComponentManagerHolder.
 */
package via.rider.activities.tickets;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import via.rider.activities.BasePaymentActivity;

public abstract class InjectableTicketsActivity extends BasePaymentActivity {

    /**
     * Guards against injecting twice if the listener fires again or injectMembers is called
     * directly.
     */
    private boolean injected = false;

    InjectableTicketsActivity() {
        addContextListener();
    }

    private void addContextListener() {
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

            ((TicketsActivityComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectRemoteTicketsActivity((RemoteTicketsActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
