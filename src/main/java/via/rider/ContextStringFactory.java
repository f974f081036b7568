/*
 * Supplies a String to Dagger whose value comes from AppModule.provideApplicationName, computed
 * from a Context obtained fresh from the provider on each get().
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextStringFactory implements dagger.internal.Factory<String> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    public ContextStringFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        return provideContextString(module, contextProvider.get());
    }

    public static String provideContextString(AppModule module, Context context) {
        // A null name makes checkNotNullFromProvides throw a NullPointerException rather than
        // inject null.
        return Preconditions.checkNotNullFromProvides(module.provideApplicationName(context));
    }
}
