package via.rider.features.ride_capping.di;

import dagger.internal.e;
import dagger.internal.i;

import via.rider.ViaRiderApplication;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.ride_capping.repository.RideCappingRepository;

/**
 * RideCappingModule builds the ride capping repository from the application and the user-id use
 * case.
 */
public final class RideCappingRepositoryFactory implements e<RideCappingRepository> {
  public static RideCappingRepository provideRideCappingRepository(
      RideCappingModule rideCappingModule, ViaRiderApplication viaRiderApplication,
      GetUserIdUseCase getUserIdUseCase) {
    return i.d(rideCappingModule.provideRideCappingRepository(viaRiderApplication, getUserIdUseCase));
  }
}
