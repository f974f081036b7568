/*
 * Supplies BaseServerSettings built by AppModule.provideContextManager from the injected Context.
 * Each get() resolves the Context and calls the module again.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.managers.BaseServerSettings;

public final class ManagerWrapperFactory implements Factory<BaseServerSettings> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public ManagerWrapperFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public BaseServerSettings get() {
        return provideManagerWrapper(appModule, contextProvider.get());
    }

    public static BaseServerSettings provideManagerWrapper(AppModule appModule, Context context) {
        // The null check makes a missing settings object fail at injection time with
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(appModule.provideContextManager(context));
    }
}
