/*
 * Injects HistoryActivity through HistoryActivityComponent when the activity first gets a Context;
 * the injected flag turns every later injectOnce call into a no-op.
 */
package via.rider.features.history.list.presentation;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import via.rider.activities.ToolbarActivity;

public abstract class HistoryActivityBase extends ToolbarActivity {
  private boolean injected = false;

  HistoryActivityBase() {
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
      // Marked before the inject call, so even an injection that throws is not attempted again.
      injected = true;
      ((HistoryActivityComponent) ((GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(((HistoryActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }
}
