package via.rider;

import dagger.internal.i;

import via.rider.features.cancellation.use_case.CancellationReasonsGate;
import via.rider.repository.LocalRiderConfigurationRepository;

public final class CancellationUseCaseFactory2 implements dagger.internal.e<CancellationReasonsGate> {
   /**
    * Calls provideCancellationReasonUseCase and returns a CancellationReasonsGate built from the
    * rider configuration repository.
    */
   public static CancellationReasonsGate provideCancellationUseCase(AppModule instance, LocalRiderConfigurationRepository configurationRepository) {
       return i.d(instance.provideCancellationReasonUseCase(configurationRepository));    
   }
}
