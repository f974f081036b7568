/*
 * Supplies RiderConfigurationCache from AppModule.provideSplashCache, given SharedPreferences and
 * Gson; unlike SplashCacheFactory, it takes no Context. The names cross over: this class's
 * provideSplashCacheStore calls the module's provideSplashCache, while
 * SplashCacheFactory.provideSplashCache calls provideCityDataCacheEntries.
 */
package via.rider;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.splash.usecase.cache.RiderConfigurationCache;

public final class SplashCacheStoreFactory implements Factory<RiderConfigurationCache> {
    private final AppModule appModule;
    private final Provider<SharedPreferences> sharedPreferencesProvider;
    private final Provider<Gson> gsonProvider;

    public SplashCacheStoreFactory(AppModule appModule, Provider<SharedPreferences> sharedPreferencesProvider, Provider<Gson> gsonProvider) {
        this.appModule = appModule;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public RiderConfigurationCache get() {
        // SharedPreferences is resolved before Gson, and both are resolved anew on every call.
        return provideSplashCacheStore(appModule, sharedPreferencesProvider.get(), gsonProvider.get());
    }

    public static RiderConfigurationCache provideSplashCacheStore(AppModule appModule, SharedPreferences sharedPreferences, Gson gson) {
        // Throws NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(appModule.provideSplashCache(sharedPreferences, gson));
    }
}
