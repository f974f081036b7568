/*
 * Builds the GetPassengersAndLuggageUseCase from four inputs: the local feature-toggle repository,
 * a DefaultPassengersAndLuggageUseCase, the heartbeat info repository and the
 * passengers-and-luggage API. get() pulls each one from its provider in that order and passes them
 * through the static method to AppModule.provideGetPassengersAndLuggageUseCase. That method
 * rejects a null result with NullPointerException. Two of the input types are the ones
 * PassengersAndLuggageUseCaseFactory and PassengersAndLuggageApiFactory produce.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageApi;
import via.rider.features.passengers_and_luggage.usecase.DefaultPassengersAndLuggageUseCase;
import via.rider.features.passengers_and_luggage.usecase.GetPassengersAndLuggageUseCase;
import via.rider.repository.LocalFeatureToggleRepository;

public final class GetPassengersAndLuggageUseCaseFactory implements dagger.internal.Factory<GetPassengersAndLuggageUseCase> {
   private final AppModule instance;
   private final Provider<LocalFeatureToggleRepository> featureToggleRepositoryProvider;
   /**
    * Fetched afresh on each get(), so each use case receives whatever instance this provider
    * returns at that moment.
    */
   private final Provider<DefaultPassengersAndLuggageUseCase> defaultPassengersAndLuggageUseCaseProvider;
   private final Provider<HeartbeatInfoRepository> heartbeatInfoRepositoryProvider;
   private final Provider<PassengersAndLuggageApi> passengersAndLuggageApiProvider;

   public GetPassengersAndLuggageUseCaseFactory(AppModule instance, Provider<LocalFeatureToggleRepository> featureToggleRepositoryProvider, Provider<DefaultPassengersAndLuggageUseCase> defaultPassengersAndLuggageUseCaseProvider, Provider<HeartbeatInfoRepository> heartbeatInfoRepositoryProvider, Provider<PassengersAndLuggageApi> passengersAndLuggageApiProvider) {
      this.instance = instance;
      this.featureToggleRepositoryProvider = featureToggleRepositoryProvider;
      this.defaultPassengersAndLuggageUseCaseProvider = defaultPassengersAndLuggageUseCaseProvider;
      this.heartbeatInfoRepositoryProvider = heartbeatInfoRepositoryProvider;
      this.passengersAndLuggageApiProvider = passengersAndLuggageApiProvider;
   }

   @Override
   public GetPassengersAndLuggageUseCase get() {
      // Arguments are evaluated left to right, and an exception from any provider aborts the build
      // before the module is called.
      return providePassengersAndLuggageUseCase(instance, featureToggleRepositoryProvider.get(), defaultPassengersAndLuggageUseCaseProvider.get(), heartbeatInfoRepositoryProvider.get(), passengersAndLuggageApiProvider.get());
   }

   public static GetPassengersAndLuggageUseCase providePassengersAndLuggageUseCase(AppModule instance, LocalFeatureToggleRepository featureToggleRepository, DefaultPassengersAndLuggageUseCase defaultPassengersAndLuggageUseCase, HeartbeatInfoRepository heartbeatInfoRepository, PassengersAndLuggageApi passengersAndLuggageApi) {
       // PassengersAndLuggageUseCaseFactory has a static method with this same name that returns a
       // different type, so qualify calls with the class. The module method here also carries a
       // Get prefix that this name drops.
       return Preconditions.checkNotNullFromProvides(instance.provideGetPassengersAndLuggageUseCase(featureToggleRepository, defaultPassengersAndLuggageUseCase, heartbeatInfoRepository, passengersAndLuggageApi));    
   }
}
