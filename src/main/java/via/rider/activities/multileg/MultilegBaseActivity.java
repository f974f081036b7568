/*
 * Runs Hilt member injection for MultilegRouteActivity once its context is available. The
 * constructor registers the listener, and the injected flag stops injectMultilegRouteActivity from
 * running a second time if injectMembers is called again.
 */
package via.rider.activities.multileg;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

import via.rider.activities.RiderActivity;

public abstract class MultilegBaseActivity extends RiderActivity {
  private boolean injected = false;

  MultilegBaseActivity() {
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
    if (!injected) {
      // The cast limits subclasses to MultilegRouteActivity and its subclasses; any other subclass
      // fails with a ClassCastException here.
      injected = true;
      ((MultilegRoute_GeneratedInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder)UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMultilegRouteActivity((MultilegRouteActivity)UnsafeCasts.unsafeCast(this)
      );
    }
  }
}
