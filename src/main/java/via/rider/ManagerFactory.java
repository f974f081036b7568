/*
 * Supplies PlusOneTypesManager from AppModule.provideViaSingletonManager with no dependencies.
 * What gets injected is fixed by the returned type, not by the module method's name.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.managers.PlusOneTypesManager;

public final class ManagerFactory implements Factory<PlusOneTypesManager> {
    private final AppModule appModule;

    public ManagerFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public PlusOneTypesManager get() {
        return provideManager(appModule);
    }

    public static PlusOneTypesManager provideManager(AppModule appModule) {
        // Rejects a null result with NullPointerException.
        return Preconditions.checkNotNullFromProvides(appModule.provideViaSingletonManager());
    }
}
