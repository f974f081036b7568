/*
 * Injects a support action activity's dependencies once the activity has a context. The
 * constructor registers a listener whose callback calls inject, which casts the generated
 * component to ApplicationComponentBase and passes this activity to injectSupportActionActivity.
 */
package via.rider.activities.support;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import via.rider.activities.ToolbarActivity;

abstract class SupportActionActivityHilt extends ToolbarActivity {
	private boolean injected = false;

	SupportActionActivityHilt() {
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
		// Only the first call injects; any later call finds the flag set and does nothing.
		if (!injected) {
			injected = true;
			((ApplicationComponentBase) ((GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).injectSupportActionActivity((SupportActionActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
		}
	}
}
