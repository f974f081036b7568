package via.rider.features.signup;

import dagger.b;

import via.rider.features.payments.usecase.AddPaymentMethodErrorHandlingUseCase;

/**
 * Setter for the Kt activity's single injected field, the payment-method error handling use case.
 */
public final class AddPaymentMethodOnSignupActivityKtMembersInjector implements b<AddPaymentMethodOnSignupActivityKt> {
  public static void injectAddPaymentMethodErrorHandlingUseCase(
      AddPaymentMethodOnSignupActivityKt instance,
      AddPaymentMethodErrorHandlingUseCase addPaymentMethodErrorHandlingUseCase) {
    instance.addPaymentMethodErrorHandlingUseCase = addPaymentMethodErrorHandlingUseCase;
  }
}
