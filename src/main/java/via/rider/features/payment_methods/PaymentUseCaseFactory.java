/*
 * Supplies a ThreeDsRequirementUseCase to Dagger. get() fetches a LocalFeatureToggleRepository,
 * and the static helper passes it to provideIs3DsEnabledUseCase on the held PaymentMethodsModule
 * instance, throwing NullPointerException on a null result.
 */
package via.rider.features.payment_methods;

import javax.inject.Provider;
import via.rider.features.payments.usecase.ThreeDsRequirementUseCase;
import via.rider.repository.LocalFeatureToggleRepository;

public final class PaymentUseCaseFactory implements dagger.internal.Factory<ThreeDsRequirementUseCase> {
  private final PaymentMethodsModule paymentMethodsModule;
  /**
   * Named for config values, but it provides the LocalFeatureToggleRepository.
   */
  private final Provider<LocalFeatureToggleRepository> localConfigValuesProvider;

  public PaymentUseCaseFactory(PaymentMethodsModule paymentMethodsModule, Provider<LocalFeatureToggleRepository> localConfigValuesProvider) {
    this.paymentMethodsModule = paymentMethodsModule;
    this.localConfigValuesProvider = localConfigValuesProvider;
  }

  @Override
  public ThreeDsRequirementUseCase get() {
    // The repository provider is consulted on every call, and the module instance is reused as
    // stored.
    return providePaymentUseCase(paymentMethodsModule, localConfigValuesProvider.get());
  }

  public static ThreeDsRequirementUseCase providePaymentUseCase(
      PaymentMethodsModule paymentMethodsModule, LocalFeatureToggleRepository localConfigValues) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(paymentMethodsModule.provideIs3DsEnabledUseCase(localConfigValues));
  }
}
