/*
 * Provides RiderConsentStatusRepository to Dagger by passing the ViaRiderApplication from its
 * provider to provideRiderConsentStatusRepository on the held ConsentStatusRepositoryModule
 * instance, failing on a null result.
 */
package via.rider.features.consent_manager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.ViaRiderApplication;
import via.rider.repository.RiderConsentStatusRepository;

public final class RiderConsentStatusRepositoryFactory implements Factory<RiderConsentStatusRepository> {
  private final ConsentStatusRepositoryModule consentStatusRepositoryModule;
  private final Provider<ViaRiderApplication> viaRiderApplicationProvider;

  public RiderConsentStatusRepositoryFactory(ConsentStatusRepositoryModule consentStatusRepositoryModule, Provider<ViaRiderApplication> viaRiderApplicationProvider) {
    this.consentStatusRepositoryModule = consentStatusRepositoryModule;
    this.viaRiderApplicationProvider = viaRiderApplicationProvider;
  }

  @Override
  public RiderConsentStatusRepository get() {
    // The application provider is asked again on each call, while the module instance is reused as
    // stored.
    return provideRiderConsentStatusRepository(consentStatusRepositoryModule, viaRiderApplicationProvider.get());
  }

  public static RiderConsentStatusRepository provideRiderConsentStatusRepository(
      ConsentStatusRepositoryModule consentStatusRepositoryModule,
      ViaRiderApplication viaRiderApplication) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so
    // injection fails at this point rather than later.
    return Preconditions.checkNotNullFromProvides(consentStatusRepositoryModule.provideRiderConsentStatusRepository(viaRiderApplication));
  }
}
