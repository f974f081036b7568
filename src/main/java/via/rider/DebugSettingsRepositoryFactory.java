/*
 * Supplies the DevSettingsRepository from DebugModule with no dependencies. Each get() calls the
 * module afresh, and a null return throws NullPointerException through Dagger's Preconditions
 * check.
 */
package via.rider;

import dagger.internal.Preconditions;

import via.rider.features.debug.settings.repository.DevSettingsRepository;

public final class DebugSettingsRepositoryFactory implements dagger.internal.Factory<DevSettingsRepository> {
   private final DebugModule instance;

   public DebugSettingsRepositoryFactory(DebugModule instance) {
      this.instance = instance;
   }

   @Override
   public DevSettingsRepository get() {
      return provideDebugSettingsRepository(instance);
   }

   public static DevSettingsRepository provideDebugSettingsRepository(DebugModule instance) {
       return Preconditions.checkNotNullFromProvides(instance.provideDebugSettingsRepository());
   }
}
