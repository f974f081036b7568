package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.features.deeplinks.repository.DeeplinkRepository;
import via.rider.features.passengers_and_luggage.usecase.DefaultPassengersAndLuggageUseCase;
import via.rider.repository.LocalFeatureToggleRepository;

public final class PassengersAndLuggageUseCaseFactory implements dagger.internal.e<DefaultPassengersAndLuggageUseCase> {
   /**
    * Yields the default use case through provideGetDefaultPassengersAndLuggageUseCase.
    * GetPassengersAndLuggageUseCaseFactory takes this type as one of its inputs.
    */
   public static DefaultPassengersAndLuggageUseCase providePassengersAndLuggageUseCase(AppModule instance, Context appContext, LocalFeatureToggleRepository featureToggleRepository, DeeplinkRepository deeplinkRepository) {
       return i.d(instance.provideGetDefaultPassengersAndLuggageUseCase(appContext, featureToggleRepository, deeplinkRepository));    
   }
}
