package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.util.ViaLocationProvider2;

public final class ViaLocationProviderFactory implements Factory<ViaLocationProvider2> {
    /**
     * Returns ViaLocationProvider2 from provideLocationProvider; no Context is passed in here.
     */
    public static ViaLocationProvider2 provideViaLocationProvider(AppModule appModule) {
        return Preconditions.d(appModule.provideLocationProvider());
    }
}
