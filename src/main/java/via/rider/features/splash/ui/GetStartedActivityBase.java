/*
 * Injects GetStartedActivity through GetStartedActivityComponent when the activity first gets a
 * Context, casting the current object to that activity type; the injected flag makes repeat calls
 * do nothing.
 */
package via.rider.features.splash.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import via.rider.activities.RiderActivity;

public abstract class GetStartedActivityBase extends RiderActivity {
  private boolean injected = false;

  GetStartedActivityBase() {
    super();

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
    if (!injected) {
      // Set before injecting, so a failed inject call is not retried.
      injected = true;
      ((GetStartedActivityComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(((GetStartedActivity) UnsafeCasts.unsafeCast(this)));
    }
  }
}
