/*
 * Supplies an injected String by passing the Context to AppModule.provideVersionName on each
 * get().
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VersionNameFactory implements Factory<String> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public VersionNameFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        // Resolves the Context per call, so the version String is not cached by this factory.
        return provideVersionName(appModule, contextProvider.get());
    }

    /**
     * Returns the version name from AppModule.
     */
    public static String provideVersionName(AppModule appModule, Context context) {
        // A null from the module fails here with NullPointerException instead of reaching a
        // consumer.
        return Preconditions.checkNotNullFromProvides(appModule.provideVersionName(context));
    }
}
