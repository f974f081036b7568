package via.rider;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
    /**
     * Plain splash preferences; SharedPreferencesConfigFactory yields the encrypted ones, also
     * typed SharedPreferences.
     */
    public static SharedPreferences provideSharedPreferences(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideSplashSharedPrefs(context));
    }
}
