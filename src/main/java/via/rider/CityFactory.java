package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.city.CityManager;
import via.rider.features.splash.usecase.cache.CityDataCache;

public final class CityFactory implements Factory<CityManager> {
    /**
     * Needs a CityDataCache, the type SplashCacheFactory yields, so that must be resolvable first.
     */
    public static CityManager provideCity(AppModule appModule, CityDataCache cityDataCache) {
        return Preconditions.d(appModule.provideCityManager(cityDataCache));
    }
}
