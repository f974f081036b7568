/*
 * Injects this activity through AddPaymentMethodOnSignupActivityKtComponent once a Context is
 * available, treating the current object as an AddPaymentMethodOnSignupActivityKt; the injected13
 * flag limits this to one attempt.
 */
package via.rider.features.signup;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class AddPaymentMethodOnSignupActivityBase extends AddPaymentMethodOnSignupActivity {
  private boolean injected13 = false;

  AddPaymentMethodOnSignupActivityBase() {
    super();

    addContextListener();
  }

  private void addContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectOnce();
      }
    });
  }

  @Override
  protected void injectOnce() {
    if (!injected13) {
      // The flag is set first. If the object is not a GeneratedComponentManagerHolder, or not an
      // AddPaymentMethodOnSignupActivityKt, the casts below throw ClassCastException, and no
      // second attempt follows.
      injected13 = true;
      ((AddPaymentMethodOnSignupActivityKtComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(((AddPaymentMethodOnSignupActivityKt) UnsafeCasts.unsafeCast(this)));
    }
  }
}
