/*
 * Supplies CityDataCache by resolving SharedPreferences, a Gson instance and the Context, then
 * passing all three to AppModule.provideCityDataCacheEntries. CityFactory takes this cache as its
 * only input when building CityManager.
 */
package via.rider;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.splash.usecase.cache.CityDataCache;

public final class SplashCacheFactory implements Factory<CityDataCache> {
    private final AppModule appModule;
    private final Provider<SharedPreferences> sharedPreferencesProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<Context> contextProvider;

    public SplashCacheFactory(AppModule appModule, Provider<SharedPreferences> sharedPreferencesProvider, Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.gsonProvider = gsonProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public CityDataCache get() {
        // Arguments are resolved in order: preferences, then Gson, then Context. Which
        // SharedPreferences arrives depends on the binding behind sharedPreferencesProvider, since
        // two factories here supply that type.
        return provideSplashCache(appModule, sharedPreferencesProvider.get(), gsonProvider.get(), contextProvider.get());
    }

    public static CityDataCache provideSplashCache(AppModule appModule, SharedPreferences sharedPreferences, Gson gson, Context context) {
        // A null cache from the module raises NullPointerException here.
        return Preconditions.checkNotNullFromProvides(appModule.provideCityDataCacheEntries(sharedPreferences, gson, context));
    }
}
