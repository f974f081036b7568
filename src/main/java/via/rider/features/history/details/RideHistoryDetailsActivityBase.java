/*
 * Injects RideHistoryDetailsActivity through its component once the activity first has a Context,
 * and a flag keeps this to at most one attempt.
 */
package via.rider.features.history.details;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

import via.rider.activities.support.BaseSupportActivity;

abstract class RideHistoryDetailsActivityBase extends BaseSupportActivity {
  private boolean injected = false;

  RideHistoryDetailsActivityBase() {
    super();

    // Registered in the constructor, so the listener is in place before the activity receives its
    // Context.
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
      // Set before injecting, so a call that throws is not retried on a later invocation.
      injected = true;
      ((RideHistoryDetailsActivityComponent) ((dagger.hilt.internal.GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(((RideHistoryDetailsActivity) UnsafeCasts.unsafeCast(this)));
    }
  }
}
