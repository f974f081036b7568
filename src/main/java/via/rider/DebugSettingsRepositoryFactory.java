package via.rider;

import dagger.internal.i;

import via.rider.features.debug.settings.repository.DevSettingsRepository;

public final class DebugSettingsRepositoryFactory implements dagger.internal.e<DevSettingsRepository> {
   /**
    * Uses DebugModule and takes no dependencies beyond the module instance.
    */
   public static DevSettingsRepository provideDebugSettingsRepository(DebugModule instance) {
       return i.d(instance.provideDebugSettingsRepository());
   }
}
