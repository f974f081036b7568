package via.rider.activities;

import dagger.b;

import via.rider.features.payments.providers.PaymentClientsContainer;

/**
 * Writes the PaymentClientsContainer into the activity's paymentProvider field without any check.
 */
public final class EditPaymentMethodsActivityMembersInjector implements b<EditPaymentMethodsActivity> {
  public static void injectPaymentProvider(EditPaymentMethodsActivity editPaymentMethodsActivity, PaymentClientsContainer paymentProvider) {
    editPaymentMethodsActivity.paymentProvider = paymentProvider;
  }
}
