/*
 * Supplies ShareConfigurationRepository by handing the injected Context to
 * AppModule.provideShareConfigurationRepository.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.ShareConfigurationRepository;

public final class ShareConfigurationRepositoryFactory implements Factory<ShareConfigurationRepository> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public ShareConfigurationRepositoryFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public ShareConfigurationRepository get() {
        // Each call resolves the Context and invokes the module once; nothing is cached in this
        // factory.
        return provideShareConfigurationRepository(appModule, contextProvider.get());
    }

    public static ShareConfigurationRepository provideShareConfigurationRepository(AppModule appModule, Context context) {
        // A null repository from the module causes NullPointerException here rather than later in
        // a consumer.
        return Preconditions.checkNotNullFromProvides(appModule.provideShareConfigurationRepository(context));
    }
}
