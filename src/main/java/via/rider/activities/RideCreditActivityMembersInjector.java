package via.rider.activities;

import dagger.b;

import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;

/**
 * Fills the payment dependencies of RideCreditActivity, confirmPaymentUseCase and paymentProvider,
 * each stored unchecked.
 */
public final class RideCreditActivityMembersInjector implements b<RideCreditActivity> {
  public static void injectConfirmPaymentUseCase(RideCreditActivity rideCreditActivity, ConfirmPaymentUseCase confirmPaymentUseCase) {
    rideCreditActivity.confirmPaymentUseCase = confirmPaymentUseCase;
  }

  public static void injectPaymentProvider(RideCreditActivity rideCreditActivity, PaymentClientsContainer paymentProvider) {
    rideCreditActivity.paymentProvider = paymentProvider;
  }
}
