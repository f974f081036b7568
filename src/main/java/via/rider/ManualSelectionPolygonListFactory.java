/*
 * Builds the LoadManualSelectionPolygonListStateUseCase from four inputs: the ViaRiderApplication,
 * a use case observing whether a manual selection address is needed, the manual selection
 * whitelists repository, and a LegacyNetworkingDI object. get() resolves them in that order and
 * forwards them through the static method to
 * AppModule.provideLoadManualSelectionPolygonListStateUseCase. A null result triggers
 * NullPointerException. The whitelists repository has the type that
 * ManualSelectionRepositoryFactory produces.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.home_search_screen.usecase.ObserveManualSelectionAddressNeededUseCase;
import via.rider.features.msp.usecase.LoadManualSelectionPolygonListStateUseCase;
import via.rider.features.service_area.repo.manual_selection.ManualSelectionWhitelistsRepository;
import via.rider.frontend.network.LegacyNetworkingDI;

public final class ManualSelectionPolygonListFactory implements dagger.internal.Factory<LoadManualSelectionPolygonListStateUseCase> {
   private final AppModule instance;
   /**
    * Asks for the concrete ViaRiderApplication, whereas ManualSelectionRepositoryFactory asks for
    * android.app.Application. Dagger treats these as two distinct keys.
    */
   private final Provider<ViaRiderApplication> applicationProvider;
   private final Provider<ObserveManualSelectionAddressNeededUseCase> observeManualSelectionAddressNeededUseCaseProvider;
   private final Provider<ManualSelectionWhitelistsRepository> manualSelectionWhitelistsRepositoryProvider;
   private final Provider<LegacyNetworkingDI> legacyNetworkingDIProvider;

   public ManualSelectionPolygonListFactory(AppModule instance, Provider<ViaRiderApplication> applicationProvider, Provider<ObserveManualSelectionAddressNeededUseCase> observeManualSelectionAddressNeededUseCaseProvider, Provider<ManualSelectionWhitelistsRepository> manualSelectionWhitelistsRepositoryProvider, Provider<LegacyNetworkingDI> legacyNetworkingDIProvider) {
      this.instance = instance;
      this.applicationProvider = applicationProvider;
      this.observeManualSelectionAddressNeededUseCaseProvider = observeManualSelectionAddressNeededUseCaseProvider;
      this.manualSelectionWhitelistsRepositoryProvider = manualSelectionWhitelistsRepositoryProvider;
      this.legacyNetworkingDIProvider = legacyNetworkingDIProvider;
   }

   @Override
   public LoadManualSelectionPolygonListStateUseCase get() {
      // All four providers are called on every get(). Because this class caches nothing, repeated
      // calls build repeated use cases unless the providers or the module return shared objects.
      return provideManualSelectionPolygonListState(instance, applicationProvider.get(), observeManualSelectionAddressNeededUseCaseProvider.get(), manualSelectionWhitelistsRepositoryProvider.get(), legacyNetworkingDIProvider.get());
   }

   /**
    * This name ends in State while the module method starts with Load, so you need both names to
    * trace the binding.
    */
   public static LoadManualSelectionPolygonListStateUseCase provideManualSelectionPolygonListState(AppModule instance, ViaRiderApplication application, ObserveManualSelectionAddressNeededUseCase observeManualSelectionAddressNeededUseCase, ManualSelectionWhitelistsRepository manualSelectionWhitelistsRepository, LegacyNetworkingDI legacyNetworkingDI) {
       return Preconditions.checkNotNullFromProvides(instance.provideLoadManualSelectionPolygonListStateUseCase(application, observeManualSelectionAddressNeededUseCase, manualSelectionWhitelistsRepository, legacyNetworkingDI));    
   }
}
