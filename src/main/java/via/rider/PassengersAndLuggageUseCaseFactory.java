/*
 * Builds the DefaultPassengersAndLuggageUseCase from an app Context, the local feature-toggle
 * repository and the deeplink repository. These are resolved in that order on each get() and
 * handed to AppModule.provideGetDefaultPassengersAndLuggageUseCase. The result has the type
 * GetPassengersAndLuggageUseCaseFactory takes as one input, and a null return throws
 * NullPointerException.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.deeplinks.repository.DeeplinkRepository;
import via.rider.features.passengers_and_luggage.usecase.DefaultPassengersAndLuggageUseCase;
import via.rider.repository.LocalFeatureToggleRepository;

public final class PassengersAndLuggageUseCaseFactory implements dagger.internal.Factory<DefaultPassengersAndLuggageUseCase> {
   private final AppModule instance;
   /**
    * Typed as a plain Context, so the graph's Context binding decides which Context arrives,
    * whatever this field is named.
    */
   private final Provider<Context> appContextProvider;
   private final Provider<LocalFeatureToggleRepository> featureToggleRepositoryProvider;
   private final Provider<DeeplinkRepository> deeplinkRepositoryProvider;

   public PassengersAndLuggageUseCaseFactory(AppModule instance, Provider<Context> appContextProvider, Provider<LocalFeatureToggleRepository> featureToggleRepositoryProvider, Provider<DeeplinkRepository> deeplinkRepositoryProvider) {
      this.instance = instance;
      this.appContextProvider = appContextProvider;
      this.featureToggleRepositoryProvider = featureToggleRepositoryProvider;
      this.deeplinkRepositoryProvider = deeplinkRepositoryProvider;
   }

   @Override
   public DefaultPassengersAndLuggageUseCase get() {
      return providePassengersAndLuggageUseCase(instance, appContextProvider.get(), featureToggleRepositoryProvider.get(), deeplinkRepositoryProvider.get());
   }

   /**
    * Shares its name with the static method of GetPassengersAndLuggageUseCaseFactory but returns
    * DefaultPassengersAndLuggageUseCase, so qualify calls with the class.
    */
   public static DefaultPassengersAndLuggageUseCase providePassengersAndLuggageUseCase(AppModule instance, Context appContext, LocalFeatureToggleRepository featureToggleRepository, DeeplinkRepository deeplinkRepository) {
       return Preconditions.checkNotNullFromProvides(instance.provideGetDefaultPassengersAndLuggageUseCase(appContext, featureToggleRepository, deeplinkRepository));    
   }
}
