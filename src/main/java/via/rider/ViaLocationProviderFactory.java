package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.util.ViaLocationProvider2;

public final class ViaLocationProviderFactory implements Factory<ViaLocationProvider2> {
    private final AppModule appModule;

    public ViaLocationProviderFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public ViaLocationProvider2 get() {
        return provideViaLocationProvider(appModule);
    }

    /**
     * Returns ViaLocationProvider2 from provideLocationProvider; no Context is passed in here.
     */
    public static ViaLocationProvider2 provideViaLocationProvider(AppModule appModule) {
        return Preconditions.checkNotNullFromProvides(appModule.provideLocationProvider());
    }
}
