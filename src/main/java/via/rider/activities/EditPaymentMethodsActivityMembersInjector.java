/*
 * Sets the paymentProvider field of an EditPaymentMethodsActivity to the PaymentClientsContainer
 * from its provider, asking the provider again on each injectMembers call. The static setter does
 * the same for a value passed in directly.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.payments.providers.PaymentClientsContainer;

public final class EditPaymentMethodsActivityMembersInjector implements MembersInjector<EditPaymentMethodsActivity> {
  private final Provider<PaymentClientsContainer> paymentProviderProvider;

  public EditPaymentMethodsActivityMembersInjector(Provider<PaymentClientsContainer> paymentProviderProvider) {
    this.paymentProviderProvider = paymentProviderProvider;
  }

  @Override
  public void injectMembers(EditPaymentMethodsActivity instance) {
    injectPaymentProvider(instance, paymentProviderProvider.get());
  }

  public static void injectPaymentProvider(EditPaymentMethodsActivity editPaymentMethodsActivity, PaymentClientsContainer paymentProvider) {
    editPaymentMethodsActivity.paymentProvider = paymentProvider;
  }
}
