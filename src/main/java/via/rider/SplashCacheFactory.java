package via.rider;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.splash.usecase.cache.CityDataCache;

public final class SplashCacheFactory implements Factory<CityDataCache> {
    /**
     * Returns a CityDataCache from provideCityDataCacheEntries. The prefs, Gson and Context are
     * passed on in that order and are not stored here.
     */
    public static CityDataCache provideSplashCache(AppModule appModule, SharedPreferences sharedPreferences, Gson gson, Context context) {
        return Preconditions.d(appModule.provideCityDataCacheEntries(sharedPreferences, gson, context));
    }
}
