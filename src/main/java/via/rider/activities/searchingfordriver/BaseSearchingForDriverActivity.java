/*
 * Performs one-time dependency injection for SearchingForDriverActivity: the constructor registers
 * a context-available listener that calls inject(), which casts this activity to Hilt's generated
 * component manager and passes the subclass to its SearchingForDriverActivityInjector.
 */
package via.rider.activities.searchingfordriver;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import via.rider.activities.RiderActivity;

abstract class BaseSearchingForDriverActivity extends RiderActivity {

  private boolean injected = false;

  BaseSearchingForDriverActivity() {
    super();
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
    // The flag turns every later call into a no-op, so injection runs at most once per instance.
    if (!injected) {
      injected = true;
      ((SearchingForDriverActivityInjector) ((GeneratedComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
          .injectSearchingForDriverActivity((SearchingForDriverActivity) UnsafeCasts.unsafeCast(this));
    }
  }

}
