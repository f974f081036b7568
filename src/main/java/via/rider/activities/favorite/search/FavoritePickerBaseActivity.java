/*
 * Injects FavoritePickerActivity's dependencies through the Hilt component once the activity's
 * context becomes available. The constructor registers a context listener that calls
 * injectMembers, and the injected10 flag makes injection happen only once, even if injectMembers
 * is also called from elsewhere.
 */
package via.rider.activities.favorite.search;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import via.rider.activities.BaseMapActivity;

public abstract class FavoritePickerBaseActivity extends BaseMapActivity {
  private boolean injected10 = false;

  FavoritePickerBaseActivity() {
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

  @Override
  protected void injectMembers() {
    if (!injected10) {
      injected10 = true;
      ((FavoritePickerBaseActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectFavoritePickerActivity((FavoritePickerActivity)UnsafeCasts.unsafeCast(this)
      );
    }
  }
}
