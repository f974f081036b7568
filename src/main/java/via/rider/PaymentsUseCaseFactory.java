package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.features.payments.usecase.StripePaymentConfigurator;
import via.rider.repository.LocalRiderConfigurationRepository;

public final class PaymentsUseCaseFactory implements dagger.internal.e<StripePaymentConfigurator> {
  /**
   * Returns StripePaymentConfigurator, the type that
   * ViaRiderApplicationInjector.setPaymentsUseCase stores. It is built from a Context and the
   * rider configuration repository.
   */
  public static StripePaymentConfigurator providePaymentsUseCase(AppModule instance, Context context,
                                                                 LocalRiderConfigurationRepository configurationRepository) {
    return i.d(instance.providePaymentsUseCase(context, configurationRepository));
  }
}
