/*
 * Supplies ViaLocationProvider from AppModule.provideLocationProvider; the factory holds only the
 * module and takes no providers.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.util.ViaLocationProvider;

public final class ViaLocationProviderFactory implements Factory<ViaLocationProvider> {
    private final AppModule appModule;

    public ViaLocationProviderFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public ViaLocationProvider get() {
        // Every call delegates to the module again; no provider instance is kept here.
        return provideViaLocationProvider(appModule);
    }

    /**
     * Returns ViaLocationProvider from provideLocationProvider; no Context is passed in here.
     */
    public static ViaLocationProvider provideViaLocationProvider(AppModule appModule) {
        // Throws NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(appModule.provideLocationProvider());
    }
}
