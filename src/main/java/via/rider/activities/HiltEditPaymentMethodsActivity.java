/*
 * Injects dependencies into the payment-methods activity through its Hilt component once a context
 * becomes available.
 */
package via.rider.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract public class HiltEditPaymentMethodsActivity extends EditPaymentMethodsActivity {
  /**
   * Guards injectMembers, so members are injected only once however often it is called.
   */
  private boolean injected = false;

  HiltEditPaymentMethodsActivity() {
    super();
    addContextListener();
  }

  private void addContextListener() {
    // Injection waits until a context is available, since it cannot run inside the constructor.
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
      ((EditPaymentMethodsActivityKt_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent())
              .injectEditPaymentMethodsActivityKt(UnsafeCasts.unsafeCast(this));
    }
  }
}
