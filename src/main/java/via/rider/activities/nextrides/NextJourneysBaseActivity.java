/*
 * Runs Hilt member injection for MyNextJourneysActivity once its context is available, guarded by
 * a flag so it happens only once. The class and its constructor are package-private, so only this
 * package can extend it, and the cast in injectMembers further requires a MyNextJourneysActivity.
 */
package via.rider.activities.nextrides;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import via.rider.activities.ToolbarActivity;

abstract class NextJourneysBaseActivity extends ToolbarActivity {
  private boolean injected = false;

  NextJourneysBaseActivity() {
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
      injected = true;
      ((NextJourneysBaseActivity_GeneratedInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectMyNextJourneysActivity((MyNextJourneysActivity)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)
      );
    }
  }
}
