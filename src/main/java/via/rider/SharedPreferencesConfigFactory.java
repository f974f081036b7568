/*
 * Supplies a SharedPreferences built by AppModule.provideEncryptedSplashSharedPrefs from an
 * EncryptedSharedPreferencesFactory, with no Context involved. SharedPreferencesFactory supplies
 * the same type through provideSplashSharedPrefs and a Context. Which one a consumer such as
 * SplashCacheFactory receives is decided by the binding it is registered under, not by this class.
 */
package via.rider;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.common.sharedpreferences.EncryptedSharedPreferencesFactory;

public final class SharedPreferencesConfigFactory implements Factory<SharedPreferences> {
    private final AppModule appModule;
    private final Provider<EncryptedSharedPreferencesFactory> encryptedSharedPreferencesFactoryProvider;

    public SharedPreferencesConfigFactory(AppModule appModule, Provider<EncryptedSharedPreferencesFactory> encryptedSharedPreferencesFactoryProvider) {
        this.appModule = appModule;
        this.encryptedSharedPreferencesFactoryProvider = encryptedSharedPreferencesFactoryProvider;
    }

    @Override
    public SharedPreferences get() {
        // The EncryptedSharedPreferencesFactory is resolved on every call, before the module is
        // asked.
        return provideConfigSharedPreferences(appModule, encryptedSharedPreferencesFactoryProvider.get());
    }

    public static SharedPreferences provideConfigSharedPreferences(AppModule appModule, EncryptedSharedPreferencesFactory encryptedSharedPreferencesFactory) {
        // Throws NullPointerException if the module returns null preferences.
        return Preconditions.checkNotNullFromProvides(appModule.provideEncryptedSplashSharedPrefs(encryptedSharedPreferencesFactory));
    }
}
