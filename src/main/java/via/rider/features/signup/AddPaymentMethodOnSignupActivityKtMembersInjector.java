/*
 * Sets the addPaymentMethodErrorHandlingUseCase field of an AddPaymentMethodOnSignupActivityKt.
 * injectMembers takes one value from the provider, and the static setter assigns it directly to
 * that field.
 */
package via.rider.features.signup;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.payments.usecase.AddPaymentMethodErrorHandlingUseCase;

public final class AddPaymentMethodOnSignupActivityKtMembersInjector implements MembersInjector<AddPaymentMethodOnSignupActivityKt> {
  private final Provider<AddPaymentMethodErrorHandlingUseCase> addPaymentMethodErrorHandlingUseCaseProvider;

  public AddPaymentMethodOnSignupActivityKtMembersInjector(Provider<AddPaymentMethodErrorHandlingUseCase> addPaymentMethodErrorHandlingUseCaseProvider) {
    this.addPaymentMethodErrorHandlingUseCaseProvider = addPaymentMethodErrorHandlingUseCaseProvider;
  }

  @Override
  public void injectMembers(AddPaymentMethodOnSignupActivityKt instance) {
    // Only this one field is set here; fields declared by AddPaymentMethodOnSignupActivity are not
    // touched by this method.
    injectAddPaymentMethodErrorHandlingUseCase(instance, addPaymentMethodErrorHandlingUseCaseProvider.get());
  }

  public static void injectAddPaymentMethodErrorHandlingUseCase(
      AddPaymentMethodOnSignupActivityKt instance,
      AddPaymentMethodErrorHandlingUseCase addPaymentMethodErrorHandlingUseCase) {
    // A null from the provider is stored as is, since nothing here checks it.
    instance.addPaymentMethodErrorHandlingUseCase = addPaymentMethodErrorHandlingUseCase;
  }
}
