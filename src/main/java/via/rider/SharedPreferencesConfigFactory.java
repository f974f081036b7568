package via.rider;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.common.sharedpreferences.EncryptedSharedPreferencesFactory;

public final class SharedPreferencesConfigFactory implements Factory<SharedPreferences> {
    /**
     * Encrypted splash preferences built through EncryptedSharedPreferencesFactory;
     * SharedPreferencesFactory yields the unencrypted ones under the same type.
     */
    public static SharedPreferences provideConfigSharedPreferences(AppModule appModule, EncryptedSharedPreferencesFactory encryptedSharedPreferencesFactory) {
        return Preconditions.d(appModule.provideEncryptedSplashSharedPrefs(encryptedSharedPreferencesFactory));
    }
}
