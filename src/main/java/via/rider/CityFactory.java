/*
 * Supplies a CityManager by resolving a CityDataCache and passing it to
 * AppModule.provideCityManager, rejecting a null result.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.city.CityManager;
import via.rider.features.splash.usecase.cache.CityDataCache;

public final class CityFactory implements Factory<CityManager> {
    private final AppModule appModule;
    private final Provider<CityDataCache> cityDataCacheProvider;

    public CityFactory(AppModule appModule, Provider<CityDataCache> cityDataCacheProvider) {
        this.appModule = appModule;
        this.cityDataCacheProvider = cityDataCacheProvider;
    }

    @Override
    public CityManager get() {
        // The cache provider is asked on every get(), so whether successive managers share one
        // cache depends on how that provider is bound, not on this class.
        return provideCity(appModule, cityDataCacheProvider.get());
    }

    public static CityManager provideCity(AppModule appModule, CityDataCache cityDataCache) {
        return Preconditions.checkNotNullFromProvides(appModule.provideCityManager(cityDataCache));
    }
}
