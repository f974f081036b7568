package via.rider;

import dagger.internal.i;

import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageApi;
import via.rider.features.passengers_and_luggage.usecase.DefaultPassengersAndLuggageUseCase;
import via.rider.features.passengers_and_luggage.usecase.GetPassengersAndLuggageUseCase;
import via.rider.repository.LocalFeatureToggleRepository;

public final class GetPassengersAndLuggageUseCaseFactory implements dagger.internal.e<GetPassengersAndLuggageUseCase> {
   /**
    * This shares its method name with PassengersAndLuggageUseCaseFactory, but it returns
    * GetPassengersAndLuggageUseCase and calls provideGetPassengersAndLuggageUseCase. Its inputs
    * include the default use case and the API, which are types the two neighbouring
    * passengers-and-luggage factories provide.
    */
   public static GetPassengersAndLuggageUseCase providePassengersAndLuggageUseCase(AppModule instance, LocalFeatureToggleRepository featureToggleRepository, DefaultPassengersAndLuggageUseCase defaultPassengersAndLuggageUseCase, HeartbeatInfoRepository heartbeatInfoRepository, PassengersAndLuggageApi passengersAndLuggageApi) {
       return i.d(instance.provideGetPassengersAndLuggageUseCase(featureToggleRepository, defaultPassengersAndLuggageUseCase, heartbeatInfoRepository, passengersAndLuggageApi));    
   }
}
