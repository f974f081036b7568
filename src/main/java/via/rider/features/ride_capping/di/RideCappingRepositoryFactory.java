/*
 * Provides RideCappingRepository to Dagger by resolving the application and a GetUserIdUseCase and
 * passing them to provideRideCappingRepository on the held RideCappingModule instance; a null
 * result throws NullPointerException.
 */
package via.rider.features.ride_capping.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.ViaRiderApplication;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.ride_capping.repository.RideCappingRepository;

public final class RideCappingRepositoryFactory implements Factory<RideCappingRepository> {
  /**
   * Held as an instance, not a provider, because the module's provide method is not static.
   */
  private final RideCappingModule rideCappingModule;
  private final Provider<ViaRiderApplication> viaRiderApplicationProvider;
  private final Provider<GetUserIdUseCase> getUserIdUseCaseProvider;

  public RideCappingRepositoryFactory(RideCappingModule rideCappingModule, Provider<ViaRiderApplication> viaRiderApplicationProvider, Provider<GetUserIdUseCase> getUserIdUseCaseProvider) {
    this.rideCappingModule = rideCappingModule;
    this.viaRiderApplicationProvider = viaRiderApplicationProvider;
    this.getUserIdUseCaseProvider = getUserIdUseCaseProvider;
  }

  @Override
  public RideCappingRepository get() {
    // The application provider is resolved before the user-id use case; if it throws, the second
    // is never asked. Each call resolves both again.
    return provideRideCappingRepository(rideCappingModule, viaRiderApplicationProvider.get(), getUserIdUseCaseProvider.get());
  }

  public static RideCappingRepository provideRideCappingRepository(
      RideCappingModule rideCappingModule, ViaRiderApplication viaRiderApplication,
      GetUserIdUseCase getUserIdUseCase) {
    return Preconditions.checkNotNullFromProvides(rideCappingModule.provideRideCappingRepository(viaRiderApplication, getUserIdUseCase));
  }
}
