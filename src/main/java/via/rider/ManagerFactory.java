package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.managers.PlusOneTypesManager;

public final class ManagerFactory implements Factory<PlusOneTypesManager> {
    /**
     * Returns PlusOneTypesManager, though the AppModule method is named
     * provideViaSingletonManager.
     */
    public static PlusOneTypesManager provideManager(AppModule appModule) {
        return Preconditions.d(appModule.provideViaSingletonManager());
    }
}
