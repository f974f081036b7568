package via.rider.features.payment_methods;

import via.rider.features.payments.usecase.ThreeDsRequirementUseCase;
import via.rider.repository.LocalFeatureToggleRepository;

/**
 * Provides ThreeDsRequirementUseCase, which provideIs3DsEnabledUseCase builds from the local
 * feature toggle repository.
 */
public final class PaymentUseCaseFactory implements dagger.internal.e<ThreeDsRequirementUseCase> {
  public static ThreeDsRequirementUseCase providePaymentUseCase(
      PaymentMethodsModule paymentMethodsModule, LocalFeatureToggleRepository localConfigValues) {
    return dagger.internal.i.d(paymentMethodsModule.provideIs3DsEnabledUseCase(localConfigValues));
  }
}
