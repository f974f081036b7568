package via.rider.features.signup;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import via.rider.activities.BasePaymentActivity;

/**
 * Casts the component to SignUpFlowInjector and injects the result of UnsafeCasts.unsafeCast(this) as an
 * AddPaymentMethodOnSignupActivity. Either cast throws ClassCastException if the type does not
 * match.
 */
abstract class SignupActivityBase extends BasePaymentActivity {
  private boolean injected12 = false;

  SignupActivityBase() {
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
    // The flag is set before inject, so a repeated context callback does nothing.
    if (!injected12) {
      injected12 = true;
      ((SignUpFlowInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(((AddPaymentMethodOnSignupActivity) UnsafeCasts.unsafeCast(this)));
    }
  }
}
