/*
 * Supplies SharedPreferences from AppModule.provideSplashSharedPrefs, given the injected Context.
 * SharedPreferencesConfigFactory supplies the same type by another module method.
 */
package via.rider;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public SharedPreferencesFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public SharedPreferences get() {
        // Resolves the Context on each call; no preferences object is kept here.
        return provideSharedPreferences(appModule, contextProvider.get());
    }

    public static SharedPreferences provideSharedPreferences(AppModule appModule, Context context) {
        // A null from the module throws NullPointerException.
        return Preconditions.checkNotNullFromProvides(appModule.provideSplashSharedPrefs(context));
    }
}
