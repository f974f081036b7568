/*
 * Builds the StripePaymentConfigurator from a Context and the LocalRiderConfigurationRepository,
 * which are resolved on each get() and passed to AppModule.providePaymentsUseCase. A null result
 * throws NullPointerException. ViaRiderApplicationInjector stores this same type into the
 * application's paymentsUseCase field.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.payments.usecase.StripePaymentConfigurator;
import via.rider.repository.LocalRiderConfigurationRepository;

public final class PaymentsUseCaseFactory implements dagger.internal.Factory<StripePaymentConfigurator> {
  private final AppModule instance;
  private final Provider<Context> contextProvider;
  private final Provider<LocalRiderConfigurationRepository> configurationRepositoryProvider;

  public PaymentsUseCaseFactory(AppModule instance, Provider<Context> contextProvider, Provider<LocalRiderConfigurationRepository> configurationRepositoryProvider) {
    this.instance = instance;
    this.contextProvider = contextProvider;
    this.configurationRepositoryProvider = configurationRepositoryProvider;
  }

  @Override
  public StripePaymentConfigurator get() {
    // The Context comes first, then the configuration repository, matching the module's parameter
    // order.
    return providePaymentsUseCase(instance, contextProvider.get(), configurationRepositoryProvider.get());
  }

  public static StripePaymentConfigurator providePaymentsUseCase(AppModule instance, Context context,
                                                                 LocalRiderConfigurationRepository configurationRepository) {
    return Preconditions.checkNotNullFromProvides(instance.providePaymentsUseCase(context, configurationRepository));
  }
}
