package via.rider;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.splash.usecase.cache.RiderConfigurationCache;

public final class SplashCacheStoreFactory implements Factory<RiderConfigurationCache> {
    /**
     * Calls provideSplashCache yet yields a RiderConfigurationCache; SplashCacheFactory is the one
     * returning CityDataCache.
     */
    public static RiderConfigurationCache provideSplashCacheStore(AppModule appModule, SharedPreferences sharedPreferences, Gson gson) {
        return Preconditions.d(appModule.provideSplashCache(sharedPreferences, gson));
    }
}
