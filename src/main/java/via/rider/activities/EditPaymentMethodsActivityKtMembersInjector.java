/*
 * Fills two fields of an EditPaymentMethodsActivityKt from providers passed in at construction.
 * injectMembers takes one fresh value from each provider per call, the error handler first and the
 * loading announcer second, and writes each through a static setter that can also be called alone.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;
import via.rider.features.payments.usecase.AddPaymentMethodErrorHandlingUseCase;

public final class EditPaymentMethodsActivityKtMembersInjector implements MembersInjector<EditPaymentMethodsActivityKt> {
  private final Provider<AddPaymentMethodErrorHandlingUseCase> errorHandlingUseCaseProvider;
  private final Provider<LoadingAccessibilityAnnouncer> accessibilityInteractorProvider;

  public EditPaymentMethodsActivityKtMembersInjector(Provider<AddPaymentMethodErrorHandlingUseCase> errorHandlingUseCaseProvider, Provider<LoadingAccessibilityAnnouncer> accessibilityInteractorProvider) {
    this.errorHandlingUseCaseProvider = errorHandlingUseCaseProvider;
    this.accessibilityInteractorProvider = accessibilityInteractorProvider;
  }

  @Override
  public void injectMembers(EditPaymentMethodsActivityKt instance) {
    injectErrorHandlingUseCase(instance, errorHandlingUseCaseProvider.get());
    injectAccessibilityInteractor(instance, accessibilityInteractorProvider.get());
  }

  public static void injectErrorHandlingUseCase(EditPaymentMethodsActivityKt editPaymentMethodsActivityKt, AddPaymentMethodErrorHandlingUseCase errorHandlingUseCase) {
    // The value lands in addPaymentMethodErrorHandlingUseCase, a longer name than the setter's.
    editPaymentMethodsActivityKt.addPaymentMethodErrorHandlingUseCase = errorHandlingUseCase;
  }

  public static void injectAccessibilityInteractor(EditPaymentMethodsActivityKt editPaymentMethodsActivityKt, LoadingAccessibilityAnnouncer accessibilityInteractor) {
    // Stored as announceLoadingStateAccessibilityInteractor, although its type is
    // LoadingAccessibilityAnnouncer.
    editPaymentMethodsActivityKt.announceLoadingStateAccessibilityInteractor = accessibilityInteractor;
  }
}
