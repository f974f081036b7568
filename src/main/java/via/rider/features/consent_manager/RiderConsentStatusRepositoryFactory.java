package via.rider.features.consent_manager;

import dagger.internal.e;
import dagger.internal.i;

import via.rider.ViaRiderApplication;
import via.rider.repository.RiderConsentStatusRepository;

/**
 * Builds the consent status repository through ConsentStatusRepositoryModule, using only the
 * application object as input.
 */
public final class RiderConsentStatusRepositoryFactory implements e<RiderConsentStatusRepository> {
  public static RiderConsentStatusRepository provideRiderConsentStatusRepository(
      ConsentStatusRepositoryModule consentStatusRepositoryModule,
      ViaRiderApplication viaRiderApplication) {
    return i.d(consentStatusRepositoryModule.provideRiderConsentStatusRepository(viaRiderApplication));
  }
}
