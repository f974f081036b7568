/*
 * Builds the CancellationReasonsGate by reading a LocalRiderConfigurationRepository from its
 * provider and passing it to AppModule.provideCancellationReasonUseCase. Each get() fetches the
 * repository and calls the module again, because this class caches nothing. A null result raises
 * NullPointerException through checkNotNullFromProvides.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.cancellation.use_case.CancellationReasonsGate;
import via.rider.repository.LocalRiderConfigurationRepository;

public final class CancellationReasonsGateFactory implements dagger.internal.Factory<CancellationReasonsGate> {
   private final AppModule instance;
   /**
    * Resolved inside get(), not at construction, so the repository does not need to exist when the
    * factory is built.
    */
   private final Provider<LocalRiderConfigurationRepository> configurationRepositoryProvider;

   public CancellationReasonsGateFactory(AppModule instance, Provider<LocalRiderConfigurationRepository> configurationRepositoryProvider) {
      this.instance = instance;
      this.configurationRepositoryProvider = configurationRepositoryProvider;
   }

   @Override
   public CancellationReasonsGate get() {
      return provideCancellationReasonUseCase(instance, configurationRepositoryProvider.get());
   }

   public static CancellationReasonsGate provideCancellationReasonUseCase(AppModule instance, LocalRiderConfigurationRepository configurationRepository) {
       return Preconditions.checkNotNullFromProvides(instance.provideCancellationReasonUseCase(configurationRepository));    
   }
}
