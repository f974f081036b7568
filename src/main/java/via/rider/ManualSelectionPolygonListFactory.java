package via.rider;

import dagger.internal.i;

import via.rider.features.home_search_screen.usecase.ObserveManualSelectionAddressNeededUseCase;
import via.rider.features.msp.usecase.LoadManualSelectionPolygonListStateUseCase;
import via.rider.features.service_area.repo.manual_selection.ManualSelectionWhitelistsRepository;
import via.rider.frontend.network.LegacyNetworkingDI;

public final class ManualSelectionPolygonListFactory implements dagger.internal.e<LoadManualSelectionPolygonListStateUseCase> {
   /**
    * Asks for ViaRiderApplication itself rather than a Context, and calls
    * provideLoadManualSelectionPolygonListStateUseCase. The whitelist repository it needs is the
    * type that ManualSelectionRepositoryFactory provides from the plain Application.
    */
   public static LoadManualSelectionPolygonListStateUseCase provideManualSelectionPolygonListState(AppModule instance, ViaRiderApplication application, ObserveManualSelectionAddressNeededUseCase observeManualSelectionAddressNeededUseCase, ManualSelectionWhitelistsRepository manualSelectionWhitelistsRepository, LegacyNetworkingDI legacyNetworkingDI) {
       return i.d(instance.provideLoadManualSelectionPolygonListStateUseCase(application, observeManualSelectionAddressNeededUseCase, manualSelectionWhitelistsRepository, legacyNetworkingDI));    
   }
}
