/*
 * Fills two fields of a RideCreditActivity from providers passed in at construction. injectMembers
 * takes one fresh value from each per call, the confirm-payment use case before the payment
 * container, and writes each through a static setter that can also be used alone.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;

public final class RideCreditActivityMembersInjector implements MembersInjector<RideCreditActivity> {
  private final Provider<ConfirmPaymentUseCase> confirmPaymentUseCaseProvider;
  private final Provider<PaymentClientsContainer> paymentProviderProvider;

  public RideCreditActivityMembersInjector(Provider<ConfirmPaymentUseCase> confirmPaymentUseCaseProvider, Provider<PaymentClientsContainer> paymentProviderProvider) {
    this.confirmPaymentUseCaseProvider = confirmPaymentUseCaseProvider;
    this.paymentProviderProvider = paymentProviderProvider;
  }

  @Override
  public void injectMembers(RideCreditActivity instance) {
    injectConfirmPaymentUseCase(instance, confirmPaymentUseCaseProvider.get());
    injectPaymentProvider(instance, paymentProviderProvider.get());
  }

  public static void injectConfirmPaymentUseCase(RideCreditActivity rideCreditActivity, ConfirmPaymentUseCase confirmPaymentUseCase) {
    rideCreditActivity.confirmPaymentUseCase = confirmPaymentUseCase;
  }

  public static void injectPaymentProvider(RideCreditActivity rideCreditActivity, PaymentClientsContainer paymentProvider) {
    // Like EditPaymentMethodsActivityMembersInjector, this stores a PaymentClientsContainer in a
    // field named paymentProvider.
    rideCreditActivity.paymentProvider = paymentProvider;
  }
}
