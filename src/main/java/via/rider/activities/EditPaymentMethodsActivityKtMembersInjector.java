package via.rider.activities;

import dagger.b;

import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;
import via.rider.features.payments.usecase.AddPaymentMethodErrorHandlingUseCase;

/**
 * Static setters that write straight into EditPaymentMethodsActivityKt fields. Nothing is checked,
 * so a null dependency is stored as it is.
 */
public final class EditPaymentMethodsActivityKtMembersInjector implements b<EditPaymentMethodsActivityKt> {
  public static void injectErrorHandlingUseCase(EditPaymentMethodsActivityKt editPaymentMethodsActivityKt, AddPaymentMethodErrorHandlingUseCase errorHandlingUseCase) {
    editPaymentMethodsActivityKt.addPaymentMethodErrorHandlingUseCase = errorHandlingUseCase;
  }

  /**
   * The value lands in announceLoadingStateAccessibilityInteractor, not in a field named after
   * this method.
   */
  public static void injectAccessibilityInteractor(EditPaymentMethodsActivityKt editPaymentMethodsActivityKt, LoadingAccessibilityAnnouncer accessibilityInteractor) {
    editPaymentMethodsActivityKt.announceLoadingStateAccessibilityInteractor = accessibilityInteractor;
  }
}
