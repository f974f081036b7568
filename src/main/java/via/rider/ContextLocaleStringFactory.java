/*
 * Supplies an injected String produced by AppModule.provideUserAgent from the current Context. The
 * class and method names mention a locale, but the value is whatever that module method returns.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextLocaleStringFactory implements Factory<String> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public ContextLocaleStringFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        return provideLocaleString(appModule, contextProvider.get());
    }

    public static String provideLocaleString(AppModule appModule, Context context) {
        // A null String is rejected with NullPointerException, so consumers never receive null.
        return Preconditions.checkNotNullFromProvides(appModule.provideUserAgent(context));
    }
}
